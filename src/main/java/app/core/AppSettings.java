/*
 * Each subclass is one calculator mode that supplies its engine, keyboard layout and number
 * formatting. The defaults here suit modes without a radix or secondary label. The statics hold
 * the settings shared by every mode, with activeMode choosing which mode parseDecimal uses.
 * parseDecimal turns an expression into one number with two stacks, in the shunting-yard manner:
 * numbers go on CalcEngine.valueStack, operators on CalcEngine.operatorStack. engine.evaluate pops
 * an operator and its operands and pushes the result. Settings are written through the shared
 * preferences with commit, and the version through the activity's own preferences.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.math.BigDecimal;
import java.util.Stack;
import java.util.regex.Matcher;

import app.calc.AppGlobals;
import app.calc.MessageException;
import app.calc.NumberValue;
import app.engine.CalcEngine;
import app.keypad.KeyboardLayout;
import my.android.procalc.R;

/**
 * A calculator mode (its engine, keyboard and labels) and the settings and evaluator that all
 * modes share.
 */
public abstract class AppSettings {

	/** The active mode. */
	public static AppSettings activeMode;
	/**
	 * Read by precedence. When false, binary operators ranked below 500 are evaluated strictly
	 * left to right.
	 */
	public static boolean operationsPriority = true;
	public static int priorityChoice;
	public static boolean skipAutoClean;
	/**
	 * Recomputed at the start of every parseDecimal call from the "time:" prefix.
	 */
	public static boolean timeMode;
	public static boolean versionChecked;

	public abstract CalcEngine getParser();

	public abstract KeyboardLayout getKeyboardLayout();

	public abstract String format(BigDecimal value, boolean forResult, boolean formatted) throws MessageException;

	public void reset() {
	}

	public void setParser(CalcEngine parser) {
	}

	public void resetRadix() {
	}

	public void restoreRadix() {
	}

	public void convertInputToDecimal() {
	}

	public String getBaseLabel() {
		return null;
	}

	public String getSecondaryName() {
		return null;
	}

	public String getRadixName() {
		return null;
	}

	public String getRadixSymbol() {
		// By default the radix symbol is just the current engine's label.
		return getParser().label;
	}

	public String getPrefix(boolean forResult) {
		// Put in front of text for time calculations, so it can be parsed again as a time
		// expression.
		return timeMode ? "time:" : "";
	}

	public static float percentOf(float value, float percent) {
		// For example, percentOf(200, 10) gives 2000 / 100 = 20.
		return value * percent / 100;
	}

	public static void setFlag(String key) {
		// commit writes synchronously, so the flag is on disk before the call returns.
		AppGlobals.sharedPrefs.edit().putBoolean(key, true).commit();
	}

	public static void saveLong(String key, long value) {
		AppGlobals.sharedPrefs.edit().putLong(key, value).commit();
	}

	public static String getVersionName(Context context) {
		try {
			// Any failure to read the package info yields an empty name rather than an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void saveVersion(Activity activity) {
		// Uses the activity's private preferences, not AppGlobals.sharedPrefs, so "ver" and
		// "ver_code" live apart from the settings.
		SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			editor.putString("ver", info.versionName);
			editor.putInt("ver_code", info.versionCode);
		} catch (Exception e) {
			editor.putString("ver", "");
			editor.putInt("ver_code", 0);
		}
		editor.commit();
	}

	public static AlertDialog createDialog(Activity activity, int id) {
		return null;
	}

	/**
	 * Evaluates an expression with the active mode's engine. A "time:" prefix switches to the
	 * engine's time engine. With evaluating set, unclosed brackets are closed silently.
	 */
	public static BigDecimal parseDecimal(String expression, boolean evaluating) throws MessageException {
		AppSettings mode = activeMode;
		// Runs before the time check on every call, letting a mode undo state left by the previous
		// expression.
		mode.reset();
		timeMode = expression.startsWith("time:");
		if (timeMode) {
			// The time engine replaces the mode's parser, so the prefix must be stripped before
			// tokens are matched.
			mode.setParser(mode.getParser().getTimeEngine());
			expression = expression.substring("time:".length());
		}
		CalcEngine engine = mode.getParser();
		engine.reset();
		CalcEngine.evaluating = evaluating;
		// These stacks are static and shared by every engine, and engine.evaluate works on them
		// directly.
		Stack<NumberValue> values = CalcEngine.valueStack;
		Stack<String> operators = CalcEngine.operatorStack;
		try {
			// operand is true where a number is expected, so a minus there is a sign
			boolean operand = true;
			boolean negative = false;
			Matcher matcher = engine.tokenPattern.matcher(expression);
			while (matcher.find()) {
				String token = matcher.group(1);
				// Blank matches and a plus where a number is expected are dropped, so "+5" parses
				// as 5.
				if (token.trim().isEmpty() || (operand && token.equals("+")))
					continue;
				if (operand && (token.equals("-") || token.equals("\u2013"))) {
					// Each sign toggles the flag, so in "3--2" the second minus makes 2 negative,
					// giving 3-(-2) = 5.
					negative = !negative;
				} else if (token.equals("%")) {
					// Marks the last number as a percentage for the engine to handle. With no
					// number yet, peek throws and the expression becomes invalid.
					values.peek().text = "%";
				} else if (token.equals(")")) {
					// Evaluates back to the matching "(". For "2)" no "(" exists, so peek throws
					// on an empty stack and the result is an invalid-expression message.
					while (!operators.peek().equals("("))
						engine.evaluate();
					operators.pop();
					// A prefix function waiting before the bracket, as in sqrt(16), is applied to
					// the bracket's value at once.
					if (!operators.isEmpty() && engine.prefixFunctions.containsKey(operators.peek()))
						engine.evaluate();
					operand = false;
				} else if (token.equals("(") || (engine.prefixFunctions.containsKey(token) && !token.equals("!"))) {
					// a sign before a bracket or a function multiplies it by -1
					if (negative) {
						// "-(2+3)" becomes -1*(2+3) = -5, because a sign cannot be attached to a
						// number here.
						values.push(new NumberValue(BigDecimal.ONE.negate()));
						operators.push("*");
						negative = false;
					}
					operators.push(token);
					operand = true;
				} else if (engine.precedences.containsKey(token)) {
					int precedence = precedence(engine, token);
					// Pops operators of equal or higher rank first, so operators of one rank group
					// from the left. In 2+3×4 the × outranks +, so it waits and the result is 14.
					while (!operators.isEmpty() && !operators.peek().equals("(")
							&& precedence(engine, operators.peek()) >= precedence)
						engine.evaluate();
					operators.push(token);
					// The factorial is applied at once, and operand stays false so the next token
					// is read as an operator, as in 5!+1.
					if (token.equals("!"))
						engine.evaluate();
					else
						operand = true;
				} else {
					// Any other token is a number for the engine to parse, taking the pending sign
					// with it.
					values.push(engine.parseToken(token, negative));
					negative = false;
					operand = false;
				}
			}
			// Whatever remains, including an unclosed "(", is left to engine.evaluate, which
			// decides through CalcEngine.evaluating.
			while (!operators.isEmpty())
				engine.evaluate();
			// An empty expression leaves no value and a dangling operand leaves more than one;
			// both are invalid.
			if (values.size() != 1)
				throw new MessageException(R.string.exception_invalid_expression);
			engine.getSymbol();
			return values.pop().value;
		} catch (MessageException | ArithmeticException e) {
			// Engine messages and arithmetic errors such as division by zero pass through
			// unchanged. Other runtime failures, like an empty-stack pop, become a generic
			// invalid-expression message.
			throw e;
		} catch (RuntimeException e) {
			throw new MessageException(R.string.exception_invalid_expression);
		}
	}

	/** Without operations priority all binary operators rank the same. */
	private static int precedence(CalcEngine engine, String operator) {
		int precedence = engine.precedences.get(operator);
		// Ranks of 500 and above, such as ":" at 600 in the time engine, keep their binding even
		// with priority off. So 2+3×4 gives 20, while 1:30 still joins first.
		return operationsPriority || precedence >= 500 ? precedence : 1;
	}
}
