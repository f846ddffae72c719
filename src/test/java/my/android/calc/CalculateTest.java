/*
 * Drives the main screen end to end: typed keys, long presses, dialogs opened by their ids and
 * context menu items by their ids. Each check reads the input field, the live result field or the
 * latest toast. The b003 key is pressed between steps to start a new expression.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calc.AppGlobals;
import app.calc.HistoryStore;
import my.android.procalc.R;

/** Calculating through the keys and menus of the main screen. */
public class CalculateTest extends CalcTestBase {
	// normal-mode keys: digits 0..9, operators and brackets
	static final int[] DIGIT = {R.id.b040, R.id.b030, R.id.b031, R.id.b032, R.id.b020, R.id.b021, R.id.b022, R.id.b010, R.id.b011, R.id.b012};
	/**
	 * Ids of the normal-mode keys that type maps characters to.
	 */
	static final int PLUS = R.id.b043, MINUS = R.id.b033, TIMES = R.id.b023, DIVIDE = R.id.b013, EQUALS = R.id.b044,
			OPEN = R.id.b001, CLOSE = R.id.b002, PERCENT = R.id.b042, DMS = R.id.b114, SIN = R.id.b120;

	void type(String keys) {
		for (char c : keys.toCharArray()) {
			// 'd' types the degrees-minutes-seconds key, and any other letter, such as 's', types
			// the sine key.
			int id = Character.isDigit(c) ? DIGIT[c - '0'] : c == '+' ? PLUS : c == '-' ? MINUS : c == '*' ? TIMES
					: c == '/' ? DIVIDE : c == '=' ? EQUALS : c == '(' ? OPEN : c == ')' ? CLOSE : c == '%' ? PERCENT
					: c == 'd' ? DMS : SIN;
			press(id);
		}
	}

	@Test
	public void keysCalculateWithPriorityAndShowErrors() {
		type("2+3*4=");
		assertEquals("14", input());
		// After "=", typing an operator continues from the result: 14+1 gives 15.
		type("+1=");
		assertEquals("15", input());
		// A digit after a result starts a new number.
		type("7");
		assertEquals("7", input());
		press(R.id.b003);
		type("(1+2");
		// The live result closes the open bracket, while "=" refuses with an incomplete-expression
		// toast.
		assertEquals("3", result());
		type("=");
		assertEquals(activity.getString(R.string.exception_incomplete), ShadowToast.getTextOfLatestToast());
		press(R.id.b003);
		type("5/0");
		// Division by zero shows in the result field live and as a toast on "=".
		assertEquals(activity.getString(R.string.error_division_by_zero), result());
		type("=");
		assertEquals(activity.getString(R.string.error_division_by_zero), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void priorityOffCalculatesLeftToRight() {
		// Dialog 17 picks the priority setting; the dialog that follows finishes the activity,
		// which is then restarted.
		AlertDialog priority = (AlertDialog) shadowOf(activity).getDialogById(17);
		choose(priority, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		restart();
		type("2+3*4=");
		// Without priority, 2+3*4 is (2+3)*4 = 20, and the info pane shows "WOP".
		assertEquals("20", input());
		press(R.id.b003);
		assertEquals("WOP", ((TextView) activity.findViewById(R.id.infopane_ans)).getText().toString());
	}

	@Test
	public void anglesAndDegreesMinutesSeconds() {
		// sin(30) is 0.5 in degrees.
		type("s30)=");
		assertEquals("0.5", input());
		// After a long press on b112, the same sine gives -0.98803162.
		longPress(R.id.b112);
		press(R.id.b003);
		type("s30)");
		assertEquals("-0.98803162", result());
		longPress(R.id.b111);
		press(R.id.b003);
		// Two presses of the DMS key turn 1 and 30 into 1°30′, whose value is 1.5.
		type("1d30d");
		assertEquals("1°30′", input());
		assertEquals("1.5", result());
		longPress(DMS);
		assertEquals("1°30′", result());
		// A long press on DMS shows the result as 1°30′, and context item 18 shows it as a decimal
		// again.
		activity.onContextItemSelected(new RoboMenuItem(18));
		assertEquals("1.5", result());
	}

	@Test
	public void percentMethods() {
		setInput("200\u201310%");
		// 200–10% subtracts 10% of 200; the amount, 20, is shown in brackets.
		assertEquals("180  [20]", result());
		press(R.id.b003);
		type("200+10%");
		assertEquals("220  [20]", result());
		AlertDialog method = (AlertDialog) shadowOf(activity).getDialogById(5);
		// Dialog 5 picks the percent method: item 2 gives 200.1 for the same input, and item 1
		// gives 4,000 for 200*10%.
		choose(method, 2);
		assertEquals("200.1", result());
		choose(method, 1);
		press(R.id.b003);
		type("200*10%");
		assertEquals("4,000", result());
	}

	@Test
	public void timeCalculation() {
		// b124 inserts the "time:" prefix.
		press(R.id.b124);
		assertEquals("time:", input());
		setInput("time:1:30+0:45");
		type("=");
		assertEquals("time:2:15", input());
		setInput("time:10:00-0:30:15");
		assertEquals("9:29:45", result());
		type("=");
		assertEquals("time:9:29:45", input());
		setInput("time:1:00-2:30");
		type("=");
		// A time result can be negative: 1:00 minus 2:30 is -1:30.
		assertEquals("time:-1:30", input());
		setInput("time:23:00+2:30");
		// 23:00+2:30 shows as the duration 25:30, until "time_as_clock" is applied and it wraps to
		// 1:30.
		assertEquals("25:30", result());
		AppGlobals.sharedPrefs.edit().putBoolean("time_as_clock", true).commit();
		activity.inputController.applyPreferences(null);
		assertEquals("1:30", result());
	}

	@Test
	public void memoryKeysAndMenu() {
		type("5");
		// A long press on b101 stores 5, b102 adds 3 to make 8, and a long press on b102 subtracts
		// 2 to make 6. A press on b101 then recalls it.
		longPress(R.id.b101);
		assertEquals("5", mem());
		type("3");
		press(R.id.b102);
		assertEquals("8", mem());
		type("2");
		longPress(R.id.b102);
		assertEquals("6", mem());
		press(R.id.b003);
		press(R.id.b101);
		assertEquals("6", input());
		// Memory menu: 12 negates, 13 takes the reciprocal (1/-6 = -0.16666667), 14 clears to 0,
		// 11 copies it and 16 hides the field.
		activity.onContextItemSelected(new RoboMenuItem(12));
		assertEquals("-6", mem());
		activity.onContextItemSelected(new RoboMenuItem(13));
		assertEquals("-0.16666667", mem());
		activity.onContextItemSelected(new RoboMenuItem(14));
		assertEquals("0", mem());
		activity.onContextItemSelected(new RoboMenuItem(11));
		assertEquals("0", AppGlobals.getClipboard().getText().toString());
		activity.onContextItemSelected(new RoboMenuItem(16));
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.mem).getVisibility());
		longPress(R.id.b003);
		assertEquals(activity.getString(R.string.memoryisempty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultMenu() {
		type("2+3");
		// Result menu: 1 copies the result and 2 copies "expression = result".
		activity.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("5", AppGlobals.getClipboard().getText().toString());
		activity.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("2+3 = 5", AppGlobals.getClipboard().getText().toString());
		activity.onContextItemSelected(new RoboMenuItem(3));
		// 3 shares the same text with a trailing newline through a chooser, 4 adds the calculation
		// to history and 5 opens the statistics dialog.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("2+3 = 5\n", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
		activity.onContextItemSelected(new RoboMenuItem(4));
		assertEquals(false, HistoryStore.isEmpty());
		activity.onContextItemSelected(new RoboMenuItem(5));
		// For "2+3", the four placeholders of the statistics text are filled with 3, 2, 0 and 0.
		assertEquals(activity.getString(R.string.expr_statistics_string).replace("%1$s", "3").replace("%2$s", "2")
				.replace("%3$s", "0").replace("%4$s", "0"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/**
	 * Returns the text of the memory field.
	 */
	String mem() {
		return ((TextView) activity.findViewById(R.id.mem)).getText().toString();
	}
}
