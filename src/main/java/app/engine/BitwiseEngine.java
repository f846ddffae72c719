/*
 * Evaluates integer expressions in a fixed word size. The constructor hands the parent a token
 * pattern and the precedence and unary maps built in the static block. parseToken turns each digit
 * run into a value in the selected radix. evaluate pops one operator and its operands, computes
 * the result and wraps it to wordSize bits before pushing it back. AND, OR and XOR work on
 * right-aligned binary strings, complement pads to the word width before flipping bits, and the
 * three StringBuilder buffers and maxLength are instance state rewritten by these operations.
 */
package app.engine;

import app.calc.MessageException;
import app.calc.NumberValue;
import app.calc.RadixMode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.HashMap;
import java.util.regex.Pattern;

import my.android.procalc.R;

/**
 * Engine for bitwise integer operations with a fixed word size
 *
 */
public final class BitwiseEngine extends CalcEngine {
	/**
	 * Maps each operator symbol to its binding strength; the static block fills it and, being
	 * static, it is shared by every instance.
	 */
	public static final HashMap<String, Integer> operatorPrecedence = new HashMap<>();
	/**
	 * Prefix operators taking one operand; "~" is the only entry, and evaluate pops just one value
	 * for it.
	 */
	public static final HashMap<String, Integer> unaryOps = new HashMap<>();
	/**
	 * Static, so changing it changes the width for every instance; wrapToWordSize and complement
	 * read it on each call.
	 */
	public static int wordSize = 32;
	/**
	 * Longest binary-digit length seen among operands since parseToken last reset it to zero.
	 */
	public int maxLength;
	/**
	 * The derived constants give the order complement 1000, power 20, multiply 10, add 5, AND 4,
	 * XOR 3, OR 2, so 1 | 2 & 3 groups as 1 | (2 & 3).
	 */
	private static final int PRECEDENCE_COMPLEMENT = 1000;
	private static final int PRECEDENCE_POWER = 20;
	private static final int PRECEDENCE_MULTIPLY = 10;
	private static final int PRECEDENCE_ADD = PRECEDENCE_MULTIPLY / 2;
	private static final int PRECEDENCE_AND = PRECEDENCE_ADD - 1;
	private static final int PRECEDENCE_XOR = PRECEDENCE_AND - 1;
	private static final int PRECEDENCE_OR = PRECEDENCE_XOR - 1;
	// index into RadixMode.radixBases
	public int radixIndex = 2;
	public int resultRadix = 0;
	/**
	 * Scratch buffers reused by every bitwise evaluation and by complement, holding the last
	 * operands and result as binary digits; each call clears and overwrites them.
	 */
	public final StringBuilder leftBits = new StringBuilder();
	public final StringBuilder rightBits = new StringBuilder();
	public final StringBuilder resultBits = new StringBuilder();

	static {
		unaryOps.put("~", 1);

		operatorPrecedence.put("~", PRECEDENCE_COMPLEMENT);
		operatorPrecedence.put("^", PRECEDENCE_POWER);
		operatorPrecedence.put("*", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("×", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("/", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("÷", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("\\", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("//", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("\\\\", PRECEDENCE_MULTIPLY);
		operatorPrecedence.put("+", PRECEDENCE_ADD);
		operatorPrecedence.put("-", PRECEDENCE_ADD);
		operatorPrecedence.put("–", PRECEDENCE_ADD);
		operatorPrecedence.put("&", PRECEDENCE_AND);
		operatorPrecedence.put("#", PRECEDENCE_XOR);
		operatorPrecedence.put("|", PRECEDENCE_OR);
	}

	public BitwiseEngine() {
		// Tokens are runs of digits and uppercase A to F, the two-character "//", or any single
		// non-digit character.
		super(Pattern.compile("([0-9A-F]+|//|\\D)"), BitwiseEngine.operatorPrecedence, BitwiseEngine.unaryOps);
		this.label = "4";
	}

	/**
	 * Adds the base to a negative value, then keeps the remainder modulo the base; with wordSize
	 * 32, -1 becomes 4294967295 and 2^32 + 5 becomes 5. The base is built from wordSize / 4 hex
	 * digits F plus one, so it equals 2^wordSize when wordSize is a multiple of 4.
	 */
	public static BigInteger wrapToWordSize(BigInteger number) {
		String maxString = "";
		for (int i = 0 ; i < (wordSize / 4) ; i++)
			maxString += "F";
		BigInteger base = (new BigInteger(maxString, 16)).add(BigInteger.ONE);
		if (!number.abs().equals(number)) // we have a negative number
			number = base.add(number); // two's complement (prefix with ones)
		BigInteger modulus = number.divideAndRemainder(base)[1]; // chop it to fit the word size
		return modulus;
	}

	@Override
	public void evaluate() throws MessageException {
		// A popped "(" is discarded: when the parent's evaluating flag is off it is reported as
		// incomplete input, and with no operator left beneath it there is nothing to apply.
		String operator = operatorStack.pop();
		if (operator.equals("(")) {
			if (!CalcEngine.evaluating)
				throw new MessageException(R.string.exception_incomplete);
			if (operatorStack.size() == 0)
				return;
			operator = operatorStack.pop();
		}
		BigDecimal result = null;
		NumberValue right = valueStack.pop();
		// Complement is unary and consumes only the right value; every other operator also pops
		// the left operand beneath it.
		if (operator.equals("~"))
			result = complement(right);
		else {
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
				// Exponents are limited to 0 through 32; anything else raises an invalid-argument
				// message.
				Integer aright = right.value.intValue();
				if (Math.abs(aright) > 32 || aright < 0)
					throw new MessageException(R.string.exception_invalid_argument);
				result = left.value.pow(aright);
			} else if (operator.equals("&") || operator.equals("|") || operator.equals("#")) {
				// Operands become binary strings without leading zeros and are compared
				// right-aligned; offLeft and offRight skip the extra high digits of the longer
				// string.
				String sleft = left.value.toBigInteger().toString(2);
				StringBuilder bleft = leftBits;
				bleft.setLength(0);
				bleft.append(sleft);
				String sright = right.value.toBigInteger().toString(2);
				StringBuilder bright = rightBits;
				bright.setLength(0);
				bright.append(sright);
				int lenLeft = sleft.length();
				int lenRight = sright.length();
				maxLength = Math.max(maxLength, Math.max(lenLeft, lenRight));
				int width = Math.min(lenLeft, lenRight);
				int offLeft = lenLeft - width;
				int offRight = lenRight - width;
				int i;
				StringBuilder bresult = resultBits;
				// AND keeps only the overlapping low bits, because the longer operand's extra high
				// bits meet implicit zeros: 1101 & 11 gives 01, that is 1.
				if (operator.equals("&")) {
					bresult.setLength(width);
					for (i = 0 ; i < width ; i++) {
						bresult.setCharAt(i, (bleft.charAt(offLeft) == '1' && bright.charAt(offRight) == '1') ? '1' : '0');
						offLeft++;
						offRight++;
					}
				} else if (operator.equals("|")) {
					// OR copies the longer operand's extra high digits unchanged, then ORs the
					// aligned tail: 1101 | 11 copies 11 and yields 1111, that is 15. With equal
					// lengths the copied prefix is empty.
					bresult.setLength(0);
					StringBuilder bigger = (offLeft > offRight) ? bleft : bright;
					bresult.insert(0, bigger.substring(0, Math.max(offLeft, offRight)));
					bresult.setLength(Math.max(sleft.length(), sright.length()));
					int start = Math.max(offLeft, offRight);
					int end = width + start;
					for (i = start ; i < end ; i++) {
						bresult.setCharAt(i, (bleft.charAt(offLeft) == '1' || bright.charAt(offRight) == '1') ? '1' : '0');
						offLeft++;
						offRight++;
					}
				} else if (operator.equals("#")) {
					bresult.setLength(0);
					StringBuilder bigger = (offLeft > offRight) ? bleft : bright;
					bresult.insert(0, bigger.substring(0, Math.max(offLeft, offRight)));
					bresult.setLength(Math.max(sleft.length(), sright.length()));
					int start = Math.max(offLeft, offRight);
					int end = width + start;
					for (i = start ; i < end ; i++) {
						// A bit is set when exactly one side is 1: 1101 # 11 gives 1110, that is
						// 14.
						bresult.setCharAt(i, ((bleft.charAt(offLeft) == '1' || bright.charAt(offRight) == '1') && bleft.charAt(offLeft) != bright.charAt(offRight)) ? '1' : '0');
						offLeft++;
						offRight++;
					}
				}
				result = new BigDecimal(new BigInteger(bresult.toString(), 2));
			} else
				throw new MessageException(R.string.exception_invalid_operation);
		}
		// Fractions from "/" are truncated here by toBigInteger, so 7 / 2 gives 3, before the
		// result is wrapped to the word size.
		result = new BigDecimal(wrapToWordSize(result.toBigInteger()));
		valueStack.push(new NumberValue(result));
	}

	@Override
	public NumberValue parseToken(String input, boolean isNegative) {
		// Each parsed token restarts the width tracking done in evaluate and complement.
		maxLength = 0;
		// The digits are read in the base chosen by radixIndex, and a leading minus is applied
		// afterward.
		BigDecimal n = new BigDecimal(new BigInteger(input, RadixMode.radixBases[radixIndex]));
		if (isNegative) n = n.negate();
		return new NumberValue(n);
	}

	private BigDecimal complement(NumberValue number) {
		BigDecimal value = number.value;
		String sright = value.toBigInteger().toString(2);
		StringBuilder bright = rightBits;
		maxLength = Math.max(maxLength, sright.length());
		// Pads the value with zeros up to wordSize digits, then flips every digit; with wordSize
		// 8, 5 is 00000101 and becomes 11111010, that is 250. A value already wider than wordSize
		// gets no padding, and evaluate's wrap trims the flipped result.
		bright.setLength(Math.max(0, wordSize - sright.length()));
		for (int i = wordSize - sright.length() - 1 ; i >= 0 ; i--)
			bright.setCharAt(i, '0');
		bright.append(sright);
		for (int i = bright.length() - 1; i >= 0 ; i--)
			bright.setCharAt(i, (bright.charAt(i) == '0') ? '1' : '0');
		return new BigDecimal(new BigInteger(bright.toString(), 2));
	}

}
