/*
 * Evaluates scientific expressions as a CalcEngine subclass. parseToken turns constants,
 * degree-minute-second input and decimals into values, and getSymbol resolves percent markers on
 * the operand stack. evaluate pops one operator, applies either a coded prefix function in double
 * arithmetic or a binary operator in BigDecimal, and pushes the result tagged with the symbol
 * getSymbol returned. The static block fills the function-code, precedence and constant maps and
 * builds the shared TimeEngine, while percent state persists across evaluations until reset clears
 * it.
 */
package app.engine;

import app.calc.MessageException;
import app.calc.NumberValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.android.procalc.R;

/**
 * Engine for scientific expressions: functions, constants, percentages and
 * degree/minute/second input.
 */
public final class ScientificEngine extends CalcEngine {
	/**
	 * A single TimeEngine built in the static block and returned by getTimeEngine to every caller.
	 */
	public static final TimeEngine timeEngine;
	/**
	 * Maps function names to the integer codes evaluate switches on; several aliases share a code,
	 * such as tan and tg.
	 */
	public static final HashMap<String, Integer> functionCodes = new HashMap<>();
	public static final HashMap<String, Integer> operatorPrecedence = new HashMap<>();
	/**
	 * Named constants that parseToken checks before any numeric parsing.
	 */
	public static final HashMap<String, BigDecimal> constants = new HashMap<>();
	public static int digits = 8;
	public static int resultMode = 0;
	public static boolean padDecimals = false;
	public static RoundingMode roundingMode = RoundingMode.HALF_UP;
	// 0 = radians, 1 = degrees
	public static int angleMode = 0;
	// 0 = percent of the left operand before + and -, 1 = always, 2 = never
	public static int percentMode = 0;
	public static int dmsResultMode = 0;
	// pattern for degrees, minutes and seconds (DMS) that may be entered as 0d0m0s or parts thereof
	public static final Pattern dmsPattern = Pattern.compile("^(([0-9.]+)[d°])?(([0-9.]+)[m′])?" + "(([0-9.]+)[s″])?$");
	/**
	 * Percent amount recorded by applyPercent in percentMode 0; getValue returns it while
	 * hasPercentResult is set, and reset clears both.
	 */
	public BigDecimal percentResult;
	public boolean hasPercentResult;
	/**
	 * Set once an E operator has been evaluated, and cleared by reset.
	 */
	public boolean scientificNotation;

	/**
	 * The prefix-function map must use the codes evaluate's switch recognises; any other code
	 * raises an invalid-operation message.
	 */
	public ScientificEngine(Pattern tokenPattern, Map<String, Integer> precedences, HashMap<String, Integer> prefixFunctions) {
		super(tokenPattern, precedences, prefixFunctions);
	}

	@Override
	public String getSymbol() throws MessageException {
		// Precedence 1000 marks function names, so this branch handles binary operators and also
		// "!" and "%", whose precedences the static block sets separately.
		String operator = (operatorStack.size() > 0) ? operatorStack.peek() : null;
		if (operator != null && precedences.containsKey(operator) && precedences.get(operator) != 1000) {
			if (valueStack.size() < 2)
				return null;
			NumberValue right = valueStack.get(valueStack.size() - 1);
			NumberValue left = valueStack.get(valueStack.size() - 2);
			// The text field of a value carries a marker such as "%". Two marked operands are
			// allowed only for addition and subtraction, and a marked left operand only for
			// multiplication and division; in both cases the left marker is returned so evaluate
			// attaches it to the result.
			if (left.text != null && right.text != null) {
				if (operator.equals("-") || operator.equals("–") || operator.equals("+"))
					return left.text;
				else
					throw new MessageException(R.string.exception_invalid_operation);
			} else if (left.text != null) {
				if (operator.equals("*") || operator.equals("/") || operator.equals("×") || operator.equals("÷"))
					return left.text;
				else
					throw new MessageException(R.string.exception_invalid_operation);
			} else if (right.text != null) {
				// Only the right operand is marked, so it is converted using the left value and
				// the pending operator: in percentMode 0, 200 + 10% turns 10% into 20, while 200 ×
				// 10% turns it into 0.1.
				String nextOperator = (operatorStack.size() > 0) ? operatorStack.peek() : null;
				NumberValue middle = new NumberValue(applyPercent(right, left.value, nextOperator));
				valueStack.set(valueStack.size() - 1, middle);
			}
		} else if (valueStack.size() >= 1) {
			// With no binary operator pending, a marked top value is simply divided by 100.
			NumberValue next = valueStack.peek();
			if (next.text != null) {
				NumberValue right = new NumberValue(applyPercent(next, null, null));
				valueStack.set(valueStack.size() - 1, right);
			}
		}
		return null;
	}

	@Override
	public void evaluate() throws MessageException {
		// getSymbol must run before the pops because it rewrites the top of valueStack in place.
		String symbol = getSymbol();
		String operator = operatorStack.pop();
		if (operator.equals("(")) {
			if (!evaluating)
				throw new MessageException(R.string.exception_incomplete);
			if (operatorStack.size() == 0)
				return;
			operator = operatorStack.pop();
		}
		BigDecimal result = null;
		NumberValue right = valueStack.pop();
		// Prefix functions take only the right value; most compute in double arithmetic and fall
		// through to the conversion below, while abs, factorial, int and round build an exact
		// BigDecimal directly.
		if (prefixFunctions.containsKey(operator)) {
			BigDecimal dright = right.value;
			Double atemp = dright.doubleValue();
			int id = prefixFunctions.get(operator);
			switch (id) {
				case 1:
					// Negative square roots are rejected here; other domain errors, such as the
					// log of 0 or of a negative number, surface as NaN or infinity and are caught
					// after the switch.
					if (atemp < 0) throw new MessageException(R.string.exception_invalid_argument);
					atemp = Math.sqrt(atemp);
					break;
				case 2:
					atemp = Math.cbrt(atemp);
					break;
				case 3:
					result = dright.abs();
					break;
				case 4:
					atemp = Math.log10(atemp);
					break;
				case 5:
					atemp = Math.log(atemp);
					break;
				case 6:
					atemp = Math.log(atemp)/Math.log(2);
					break;
				case 117:
					atemp = Math.exp(atemp);
					break;
				case 7:
					// Only whole numbers from 0 to 999 are accepted, and the product is exact: 5
					// gives 120.
					if (atemp > 999 || atemp.intValue() != atemp || atemp < 0)
						throw new MessageException(R.string.exception_invalid_argument);
					result = BigDecimal.ONE;
					for (int i = 1; i <= atemp; i++)
						result = result.multiply(new BigDecimal(i));
					break;
				case 9:
					// Truncates toward zero, so -2.7 gives -2.
					result = new BigDecimal(dright.toBigInteger());
					break;
				case 116:
					// HALF_UP rounds ties away from zero: 2.5 gives 3 and -2.5 gives -3.
					result = dright.setScale(0, RoundingMode.HALF_UP);
					break;
				case 100:
					if (ScientificEngine.angleMode == 1) atemp = Math.toRadians(atemp);
					// An argument exactly equal, as a double, to π or 2π returns 0 instead of the
					// small nonzero residue Math.sin produces; the cos, tan and cot cases below do
					// the same at their zeros.
					if (atemp == Math.PI || atemp == 2*Math.PI)
						atemp = 0.0;
					else
						atemp = Math.sin(atemp);
					break;
				case 101:
					if (ScientificEngine.angleMode == 1) atemp = Math.toRadians(atemp);
					if (atemp == Math.PI/2 || atemp == 3*Math.PI/2)
						atemp = 0.0;
					else
						atemp = Math.cos(atemp);
					break;
				case 102:
					if (ScientificEngine.angleMode == 1) atemp = Math.toRadians(atemp);
					// Tangent is undefined at π/2 and 3π/2, so those exact arguments are rejected.
					if (atemp == Math.PI/2 || atemp == 3*Math.PI/2)
						throw new MessageException(R.string.exception_invalid_argument);
					else if (atemp == Math.PI || atemp == 2*Math.PI)
						atemp = 0.0;
					else
						atemp = Math.tan(atemp);
					break;
				case 114:
					if (ScientificEngine.angleMode == 1) atemp = Math.toRadians(atemp);
					// Cotangent is undefined where the tangent is zero, and is zero where the
					// tangent is undefined.
					if (atemp == 0 || atemp == Math.PI || atemp == 2*Math.PI)
						throw new MessageException(R.string.exception_invalid_argument);
					else if (atemp == Math.PI/2 || atemp == 3*Math.PI/2)
						atemp = 0.0;
					else
						atemp = 1/Math.tan(atemp);
					break;
				case 103:
					atemp = Math.asin(atemp);
					if (ScientificEngine.angleMode == 1) atemp = Math.toDegrees(atemp);
					break;
				case 104:
					atemp = Math.acos(atemp);
					if (ScientificEngine.angleMode == 1) atemp = Math.toDegrees(atemp);
					break;
				case 105:
					atemp = Math.atan(atemp);
					if (ScientificEngine.angleMode == 1) atemp = Math.toDegrees(atemp);
					break;
				case 115:
					// Arccotangent as π/2 minus atan, giving results between 0 and π: acot(1) is
					// π/4.
					atemp = Math.atan(-atemp) + Math.PI/2;
					if (ScientificEngine.angleMode == 1) atemp = Math.toDegrees(atemp);
					break;
				case 106:
					atemp = Math.sinh(atemp);
					break;
				case 107:
					atemp = Math.cosh(atemp);
					break;
				case 108:
					atemp = Math.tanh(atemp);
					break;
				case 109:
					// Inverse hyperbolic functions use their logarithm forms; acosh below 1 and
					// atanh at ±1 yield NaN or infinity and are rejected after the switch.
					atemp = Math.log(atemp + Math.sqrt(atemp*atemp + 1.0));
					break;
				case 110:
					atemp = Math.log(atemp + Math.sqrt(atemp*atemp - 1.0));
					break;
				case 111:
					atemp = 0.5*Math.log((1.0 + atemp)/(1.0 - atemp));
					break;
				case 112:
					atemp = Math.toDegrees(atemp);
					break;
				case 113:
					atemp = Math.toRadians(atemp);
					break;
				default:
					throw new MessageException(R.string.exception_invalid_operation);
			}
			if (result == null) {
				if (atemp.isNaN() || atemp.isInfinite())
					throw new MessageException(R.string.exception_invalid_argument);
				result = new BigDecimal(atemp.toString());
				// Long double results lose two decimal places to drop binary rounding noise:
				// 0.30000000000000004 has precision 17 and scale 17, so it becomes
				// 0.300000000000000.
				if (result.precision() >= 15 && result.scale() >= 8)
					result = result.setScale(result.scale() - 2, RoundingMode.HALF_UP);
			}
		} else {
			NumberValue left = valueStack.pop();
			if (operator.equals("+"))
				result = left.value.add(right.value);
			else if (operator.equals("-") || operator.equals("–"))
				result = left.value.subtract(right.value);
			else if (operator.equals("/") || operator.equals("÷"))
				result = left.value.divide(right.value, MathContext.DECIMAL128);
			else if (operator.equals("\\"))
				result = (left.value.divideAndRemainder(right.value, MathContext.DECIMAL128))[0];
			else if (operator.equals("//") || operator.equals("\\\\"))
				result = (left.value.divideAndRemainder(right.value, MathContext.DECIMAL128))[1];
			else if (operator.equals("*") || operator.equals("×"))
				result = left.value.multiply(right.value);
			else if (operator.equals("^")) {
				// Exponents beyond ±9999 are rejected. An integral exponent uses exact pow and
				// takes a reciprocal for negatives, so 2 ^ -3 gives 0.125; a fractional one uses
				// Math.pow, where (-8) ^ 0.5 gives NaN and is rejected.
				Integer aright = right.value.intValue();
				if (Math.abs(aright) > 9999)
					throw new MessageException(R.string.exception_invalid_argument);
				if (right.value.compareTo(new BigDecimal(aright)) == 0) {
					result = left.value.pow(Math.abs(aright));
					if (aright < 0)
						result = new BigDecimal(1).divide(result, MathContext.DECIMAL128);
				} else {
					double power = Math.pow(left.value.doubleValue(), right.value.doubleValue());
					if (Double.isNaN(power) || Double.isInfinite(power))
						throw new MessageException(R.string.exception_invalid_argument);
					result = new BigDecimal(Double.valueOf(power).toString());
				}
			} else if (operator.equals("√")) {
				// The left operand is the root index and the right the radicand, computed as the
				// radicand to the power 1/index; a zero index is rejected.
				if (left.value.floatValue() == 0)
					throw new MessageException(R.string.exception_invalid_argument);
				Double aright = right.value.doubleValue();
				boolean negativeValue = false;
				if (aright < 0) {
					// A negative radicand is allowed only for an odd index: 3 √ -8 takes the root
					// of 8 and negates it, giving -2 up to double rounding.
					if (Math.abs((left.value.divideAndRemainder(new BigDecimal(2)))[1].doubleValue()) == 1) {
						aright = Math.abs(aright);
						negativeValue = true;
					} else
						throw new MessageException(R.string.exception_invalid_argument);
				}
				result = new BigDecimal(1).divide(left.value, MathContext.DECIMAL128);
				double aleft = result.doubleValue();
				double aresult = Math.pow(aright, aleft);
				if (Double.isInfinite(aresult))
					throw new MessageException(R.string.exception_invalid_argument);
				result = new BigDecimal(Double.valueOf(aresult).toString());
				if (result.precision() >= 15 && result.scale() >= 8)
					result = result.setScale(result.scale() - 2, RoundingMode.HALF_UP);
				if (negativeValue)
					result = result.negate();
			} else if (operator.equals("E") || operator.equals("E-") || operator.equals("E+")) {
				// Rebuilds the number as text in exponent form, so 1.5 E 3 parses from "1.5E+3" as
				// 1500.
				String exp = operator.equals("E") ? "E+" : operator;
				result = new BigDecimal(left.value.toString() + exp.toString() + right.value.toString());
				scientificNotation = true;
			} else
				throw new MessageException(R.string.exception_invalid_operation);
		}
		// The symbol from getSymbol rides on the result, carrying a percent marker forward to the
		// next operator.
		NumberValue ret = new NumberValue(0);
		ret.value = result;
		ret.text = symbol;
		valueStack.push(ret);
	}

	@Override
	public NumberValue parseToken(String input, boolean isNegative) {
		BigDecimal n;
		// Constants are matched first, then degree-minute-second forms; anything else goes to the
		// BigDecimal string parser.
		if (constants.containsKey(input))
			n = constants.get(input);
		else {
			Matcher matcher = dmsPattern.matcher(input);
			// Each part is optional, and the divisor 60 scales minutes and seconds into degrees:
			// 1d30m gives 1.5. In radian mode the total is then converted to radians through
			// double arithmetic.
			if (matcher.find()) {
				BigDecimal hours = new BigDecimal(60);
				String hString = matcher.group(2);
				String mString = matcher.group(4);
				String sString = matcher.group(6);
				if (hString != null)
					n = new BigDecimal(hString);
				else
					n = BigDecimal.ZERO;
				if (mString != null)
					n = n.add((new BigDecimal(mString)).divide(hours, MathContext.DECIMAL128));
				if (sString != null)
					n = n.add((new BigDecimal(sString)).divide(hours, MathContext.DECIMAL128).divide(hours, MathContext.DECIMAL128));
				if (angleMode == 0)
					n = new BigDecimal(Double.toString(Math.toRadians(n.doubleValue()))); // will try converting to double
			} else
				n = new BigDecimal(input); // BigDecimal will handle number formatting
		}
		if (isNegative) n = n.negate();
		return new NumberValue(n);
	}

	public BigDecimal applyPercent(NumberValue rightNumber, BigDecimal leftValue, String nextOperator) throws MessageException {
		BigDecimal right = rightNumber.value;
		// Callers pass only values whose text is non-null; any marker other than "%" is rejected.
		if (!rightNumber.text.equals("%"))
			throw new MessageException(R.string.exception_invalid_operation);
		else {
			BigDecimal hundred = new BigDecimal(100);
			right = right.divide(hundred, MathContext.DECIMAL128);
			if (nextOperator != null) {
				// Mode 0 scales the percent by the left value only before + or -, mode 1 scales it
				// before any operator, and mode 2 never does; in mode 1, 200 × 10% becomes 200 ×
				// 20.
				if (percentMode != 2 &&
						(percentMode == 1 || nextOperator.equals("+") || nextOperator.equals("-") || nextOperator.equals("–"))) {
					right = right.multiply(leftValue);
					if (percentMode == 0) {
						// The first scaled percent since reset is recorded; a later one clears the
						// recorded amount while hasPercentResult stays true, so getValue then
						// returns null.
						if (hasPercentResult || percentResult != null) {
							percentResult = null;
						} else {
							hasPercentResult = true;
							percentResult = right;
						}
					}
				}
			}
			return right;
		}
	}

	@Override
	public BigDecimal getValue() {
		// Returns null unless a percent amount was recorded in percentMode 0.
		if (hasPercentResult) 
			 return percentResult;
		else
			return null;
	}

	@Override
	public void reset() {
		super.reset();
		percentResult = null;
		hasPercentResult = false;
		scientificNotation = false;
	}

	static {
		functionCodes.put("sin", 100);
		functionCodes.put("cos", 101);
		functionCodes.put("tan", 102);
		functionCodes.put("tg", 102);
		functionCodes.put("cot", 114);
		functionCodes.put("ctg", 114);
		functionCodes.put("asin", 103);
		functionCodes.put("acos", 104);
		functionCodes.put("atan", 105);
		functionCodes.put("atg", 105);
		functionCodes.put("acot", 115);
		functionCodes.put("actg", 115);
		functionCodes.put("sinh", 106);
		functionCodes.put("cosh", 107);
		functionCodes.put("tanh", 108);
		functionCodes.put("tgh", 108);
		functionCodes.put("asinh", 109);
		functionCodes.put("acosh", 110);
		functionCodes.put("atanh", 111);
		functionCodes.put("atgh", 111);
		functionCodes.put("deg", 112);
		functionCodes.put("rad", 113);
		functionCodes.put("abs", 3);
		functionCodes.put("exp", 117);
		functionCodes.put("lg", 4);
		functionCodes.put("ln", 5);
		functionCodes.put("lb", 6);
		functionCodes.put("sqrt", 1);
		functionCodes.put("cbrt", 2);
		functionCodes.put("!", 7);
		functionCodes.put("int", 9);
		functionCodes.put("round", 116);

		constants.put("pi", new BigDecimal("3.14159265358979323846264338327950288419716939937510")); // more than we need
		constants.put("π", constants.get("pi"));
		constants.put("e", new BigDecimal("2.71828182845904523536028747135266249775724709369995")); // more than we need

		// Every function name gets precedence 1000, the value getSymbol uses to recognise
		// functions; "!" is then overridden to 501 below, so getSymbol treats it like a binary
		// operator.
		for (Map.Entry<String, Integer> func : functionCodes.entrySet()) {
			operatorPrecedence.put(func.getKey().toString(), 1000);
		}
		// The resulting order, tightest first: exponent markers 10000, √ 2000, functions 1000, !
		// 501, % 500, ^ 10, multiplicative 5, additive 2.
		operatorPrecedence.put("E", 10000);
		operatorPrecedence.put("E+", 10000);
		operatorPrecedence.put("E-", 10000);
		operatorPrecedence.put("!", 501);
		operatorPrecedence.put("%", 500);
		operatorPrecedence.put("√", 2000);
		operatorPrecedence.put("^", 10);
		operatorPrecedence.put("*", 5);
		operatorPrecedence.put("×", 5);
		operatorPrecedence.put("/", 5);
		operatorPrecedence.put("÷", 5);
		operatorPrecedence.put("\\", 5);
		operatorPrecedence.put("//", 5);
		operatorPrecedence.put("\\\\", 5);
		operatorPrecedence.put("+", 2);
		operatorPrecedence.put("-", 2);
		operatorPrecedence.put("–", 2);

		// The time engine's tokens are decimal runs, E+ or E-, letter words with an optional
		// trailing colon, "//", or any single non-digit.
		timeEngine = new TimeEngine(Pattern.compile("([0-9.]+|E[+-]|[a-zA-Z]+:?|//|\\D)"), TimeEngine.operatorPrecedence, TimeEngine.functionCodes);
		timeEngine.label = null;
	}

	@Override
	public CalcEngine getTimeEngine() {
		// timeEngine is static and shared, so this replaces its precedence for every instance.
		timeEngine.precedence = precedence;
		// Every call returns the same instance.
		return timeEngine;
	}
}
