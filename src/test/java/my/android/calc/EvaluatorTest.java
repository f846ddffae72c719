/*
 * Calls AppSettings.parseDecimal directly on the mode active after CalcTestBase starts the app.
 * Results are compared as plain strings, and errors by their message resource ids.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

import app.calc.MessageException;
import app.core.AppSettings;
import my.android.procalc.R;

/** The rules of AppSettings.parseDecimal, the evaluator behind every result. */
public class EvaluatorTest extends CalcTestBase {
	static String eval(String expression, boolean live) throws MessageException {
		// Stripping zeros and using plain notation makes 2.50 read "2.5" and 1.5E+3 read "1500".
		return AppSettings.parseDecimal(expression, live).stripTrailingZeros().toPlainString();
	}

	/**
	 * Runs with live evaluation off, so an unclosed bracket is an error too.
	 */
	static void assertError(String expression, int message) {
		try {
			AppSettings.parseDecimal(expression, false);
			fail(expression);
		} catch (MessageException e) {
			assertEquals(expression, message, e.messageResId);
		}
	}

	@Test
	public void precedenceSignsAndFunctions() throws MessageException {
		assertEquals("14", eval("2+3×4", false));
		assertEquals("20", eval("(2+3)*4", false));
		assertEquals("2.5", eval("10/2÷2", false));
		assertEquals("5", eval("3--2", false));
		assertEquals("-6", eval("2×-3", false));
		assertEquals("-5", eval("-(2+3)", false));
		assertEquals("6", eval("sqrt(16)+abs(-2)", false));
		// The function without a bracket takes only the following number: sqrt16-1 gives 3.
		assertEquals("3", eval("sqrt16-1", false));
		assertEquals("121", eval("5!+1", false));
		assertEquals("2", eval("3√8", false));
		assertEquals("1500", eval("1.5E+3", false));
		assertEquals("1", eval("7//3", false));
		// operationsPriority is static and outlives the test, so it is set back at the end.
		AppSettings.operationsPriority = false;
		assertEquals("20", eval("2+3×4", false));
		assertEquals("-6", eval("2×-3", false));
		AppSettings.operationsPriority = true;
	}

	@Test
	public void bracketsAndErrors() throws MessageException {
		// Live evaluation closes brackets that were left open, including one after a
		// multiplication.
		assertEquals("3", eval("(1+2", true));
		assertEquals("6", eval("2*(1+2", true));
		assertError("(1+2", R.string.exception_incomplete);
		assertError("", R.string.exception_invalid_expression);
		assertError("2)", R.string.exception_invalid_expression);
		assertError("abc+1", R.string.exception_invalid_expression);
		assertError("sqrt(-4)", R.string.exception_invalid_argument);
		assertError("ln(0)", R.string.exception_invalid_argument);
		// The sign applies before the power, so -8^0.5 fails as an invalid argument.
		assertError("-8^0.5", R.string.exception_invalid_argument);
		assertError("0.001√10", R.string.exception_invalid_argument);
		assertError("2%%^3", R.string.exception_invalid_operation);
		try {
			// Division by zero arrives as an ArithmeticException, not a MessageException.
			AppSettings.parseDecimal("5÷0", false);
			fail();
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void timeEngineJoinsHoursMinutesSeconds() throws MessageException {
		// BigDecimal.equals compares scale too, so the sum must come out exactly as 2.25.
		assertEquals(new BigDecimal("2.25"), AppSettings.parseDecimal("time:1:30+0:45", false));
		assertEquals("1.5", eval("time:3:00÷2", false));
		// timeMode follows the latest expression only: set by a "time:" one and cleared by the
		// next plain one.
		assertEquals(true, AppSettings.timeMode);
		assertEquals("4", eval("2+2", false));
		assertEquals(false, AppSettings.timeMode);
	}
}
