/*
 * Time calculations use the shared operator and value stacks of CalcEngine, with every value being
 * a number of hours. parseToken reads plain decimals, and evaluate applies one operator from the
 * stack, where ":" builds a duration from its parts. toSeconds and formatTime turn an hour value
 * back into text. With timeAsClock set, that text is a time of day wrapped into one day instead of
 * a signed duration.
 */
package app.engine;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import app.calc.MessageException;
import app.calc.NumberValue;
import my.android.procalc.R;

/**
 * Engine for time calculations: values are hours, and ':' joins hours with minutes and then
 * seconds, so 1:30 is 1.5.
 */
public final class TimeEngine extends CalcEngine {
	/**
	 * ":" ranks 600, above the 500 threshold in AppSettings.precedence, so it binds before
	 * arithmetic even with priority off.
	 */
	public static final HashMap<String, Integer> operatorPrecedence = new HashMap<>();
	public static final HashMap<String, Integer> functionCodes = new HashMap<>();
	// show results as a time of day (0:00 to 23:59) instead of a duration
	public static boolean timeAsClock = false;

	static {
		operatorPrecedence.put(":", 600);
		operatorPrecedence.put("*", 5);
		operatorPrecedence.put("×", 5);
		operatorPrecedence.put("/", 5);
		operatorPrecedence.put("÷", 5);
		operatorPrecedence.put("+", 2);
		operatorPrecedence.put("-", 2);
		operatorPrecedence.put("–", 2);
	}

	public TimeEngine(Pattern tokenPattern, Map<String, Integer> precedences, HashMap<String, Integer> prefixFunctions) {
		super(tokenPattern, precedences, prefixFunctions);
	}

	@Override
	public NumberValue parseToken(String input, boolean isNegative) {
		// A token that is not a decimal makes BigDecimal throw, which parseDecimal reports as an
		// invalid expression.
		BigDecimal n = new BigDecimal(input);
		return new NumberValue(isNegative ? n.negate() : n);
	}

	@Override
	public void evaluate() throws MessageException {
		String operator = operatorStack.pop();
		if (operator.equals("(")) {
			// An unclosed bracket is an error unless the expression is being evaluated live. In
			// that case the bracket is dropped and the operator under it is applied, or nothing if
			// none is left.
			if (!evaluating)
				throw new MessageException(R.string.exception_incomplete);
			if (operatorStack.size() == 0)
				return;
			operator = operatorStack.pop();
		}
		NumberValue right = valueStack.pop();
		NumberValue left = valueStack.pop();
		// Results other than ":" keep the constructor's defaults, so a later ":" treats them as
		// whole hours.
		NumberValue ret = new NumberValue(0);
		switch (operator) {
			case ":":
				// the first ':' adds minutes, a second one seconds
				ret.text = left.text == null ? ":" : "::";
				// In 1:30:15, the first ":" gives 1 + 30/60 = 1.5 and marks it ":". The second
				// sees that mark and adds 15/3600, giving about 1.5042.
				ret.value = left.value.add(right.value.divide(new BigDecimal(left.text == null ? 60 : 3600), MathContext.DECIMAL128));
				break;
			case "+":
				ret.value = left.value.add(right.value);
				break;
			case "-":
			case "–":
				ret.value = left.value.subtract(right.value);
				break;
			case "*":
			case "×":
				ret.value = left.value.multiply(right.value);
				break;
			case "/":
			case "÷":
				// Division is rounded to 34 digits. A zero divisor throws ArithmeticException,
				// which parseDecimal passes on unchanged.
				ret.value = left.value.divide(right.value, MathContext.DECIMAL128);
				break;
			default:
				// Any other operator that reaches the time engine is rejected.
				throw new MessageException(R.string.exception_invalid_operation);
		}
		valueStack.push(ret);
	}

	/** Hours as whole seconds. */
	public long toSeconds(BigDecimal hours) {
		// For example, 2.25 hours gives 8100 seconds; fractions of a second are rounded half up.
		return hours.multiply(BigDecimal.valueOf(3600)).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** Seconds as hours:minutes, with :seconds when there are any; 9000 gives 2:30. */
	public static String formatTime(long seconds) {
		String sign = "";
		if (timeAsClock)
			seconds = Math.floorMod(seconds, 24 * 3600L);
		else if (seconds < 0) {
			sign = "-";
			seconds = -seconds;
		}
		// For example, 34185 seconds gives 9, then 34185/60 % 60 = 29, and the 45 seconds left add
		// ":45", making 9:29:45.
		String text = String.format("%s%d:%02d", sign, seconds / 3600, seconds / 60 % 60);
		return seconds % 60 != 0 ? text + String.format(":%02d", seconds % 60) : text;
	}
}
