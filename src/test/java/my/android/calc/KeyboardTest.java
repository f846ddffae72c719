/*
 * Exercises the main activity's keyboards and editing keys by pressing buttons through the shared
 * test base. The tests assert on the input text, the result, the cursor position and the keyboard
 * scroller's offset. Tests that depend on settings write shared preferences first and only then
 * pause and resume or rebuild the activity. Tests that involve sliding wait on the looper before
 * reading the scroll position.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.calc.AppGlobals;
import my.android.procalc.R;

/** The keyboards and the editing keys. */
public class KeyboardTest extends CalcTestBase {
	int scrollX() {
		return activity.findViewById(R.id.keyboard_scroller).getScrollX();
	}

	/**
	 * Reads the labelRes of the button's key; the tests compare it with feature arrays such as
	 * R.array.feat_sin to tell which function sits at a position.
	 */
	int key(int id) {
		return ((MyButton) activity.findViewById(id)).key.labelRes;
	}

	int cursor() {
		return ((EditText) activity.findViewById(R.id.input)).getSelectionStart();
	}

	@Test
	public void keyboardsSwitchSlideAndTakeHotButton() {
		assertEquals(R.array.feat_second_kbd, key(R.id.b034));
		// b034 is the second-keyboard key: after a press and 500 ms the scroller is expected at
		// exactly one display width, and b134 on that keyboard slides it back to 0.
		press(R.id.b034);
		idleFor(500);
		assertEquals(activity.keyboardController.displayWidth, scrollX());
		press(R.id.b134);
		idleFor(500);
		assertEquals(0, scrollX());

		// The sliding setting is both stored and entered in SettingsActivity.changedPrefs before
		// the pause and resume that is expected to apply it; afterwards b034 holds the hot-button
		// info feature instead.
		AppGlobals.sharedPrefs.edit().putBoolean("allow_keyboard_sliding", true).commit();
		SettingsActivity.changedPrefs.put("allow_keyboard_sliding", true);
		controller.pause().resume();
		assertEquals(R.array.feat_hotbut_info, key(R.id.b034));
		MyScrollView scroller = activity.findViewById(R.id.keyboard_scroller);
		// Releasing after a manual scroll to two thirds of the width is expected to settle on the
		// full width, for example from 720 to 1080 on a 1080-pixel display.
		scroller.scrollTo(activity.keyboardController.displayWidth * 2 / 3, 0);
		long t = SystemClock.uptimeMillis();
		scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		idleFor(500);
		assertEquals(activity.keyboardController.displayWidth, scrollX());
		// b120 types sin( and the hot button b034 then takes sin as its feature.
		press(R.id.b120);
		assertEquals(R.array.feat_sin, key(R.id.b034));
		assertEquals("sin(", input());
	}

	@Test
	public void cursorKeysAndVolumeKeys() {
		setInput("12345");
		press(R.id.b103);
		// The first b103 press opens a dialog about the volume keys; choosing item 0 leaves the
		// cursor at the end, 5, after which b103 steps left and b104 steps right.
		AlertDialog volume = (AlertDialog) ShadowDialog.getLatestDialog();
		choose(volume, 0);
		assertEquals(5, cursor());
		press(R.id.b103);
		assertEquals(4, cursor());
		press(R.id.b104);
		assertEquals(5, cursor());
		// Holding b103 for 800 ms goes all the way to 0; after the choice above, volume down steps
		// right (0 to 1) and volume up steps left.
		hold(R.id.b103, 800);
		assertEquals(0, cursor());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, cursor());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, cursor());
	}

	@Test
	public void editingKeys() {
		setInput("2+sin(");
		// b004 removes a whole function name together with its bracket, so 2+sin( loses sin( first
		// and then the +.
		press(R.id.b004);
		assertEquals("2+", input());
		press(R.id.b004);
		assertEquals("2", input());
		setInput("2×35");
		// On long press, b001 opens a bracket before the number at the cursor, b002 closes it, and
		// b013 brackets the whole expression and appends ÷. After 7 is typed with b010, b033
		// toggles a minus sign on the last number.
		longPress(R.id.b001);
		assertEquals("2×(35", input());
		longPress(R.id.b002);
		assertEquals("2×(35)", input());
		longPress(R.id.b013);
		assertEquals("(2×(35))÷", input());
		press(R.id.b010);
		longPress(R.id.b033);
		assertEquals("(2×(35))÷-7", input());
		longPress(R.id.b033);
		assertEquals("(2×(35))÷7", input());
		setInput("5");
		// A long press on b123 wraps the input as 1/(…), so 5 evaluates to 0.2.
		longPress(R.id.b123);
		assertEquals("1/(5)", input());
		assertEquals("0.2", result());
		setInput("1+2+3+4");
		// Holding b004 for 1300 ms deletes repeatedly; here it is expected to take off exactly
		// 3+4, three characters.
		hold(R.id.b004, 1300);
		assertEquals("1+2+", input());
	}

	@Test
	public void deletingInsideAGroupedNumberRegroupsIt() {
		// The keys type 1234+5, which is shown with a grouping comma. Selection 5 lies between the
		// 4 and the +, so deleting removes the 4. The number is then shown ungrouped as 123,
		// giving 128.
		press(R.id.b030, R.id.b031, R.id.b032, R.id.b020, R.id.b043, R.id.b021);
		assertEquals("1,234+5", input());
		((EditText) activity.findViewById(R.id.input)).setSelection(5);
		press(R.id.b004);
		assertEquals("123+5", input());
		assertEquals("128", result());
	}

	@Test
	public void hardwareKeyboardEvaluates() {
		EditText field = activity.findViewById(R.id.input);
		// Typing 12+3 and then Enter through the hardware key path is expected to evaluate into
		// the input, giving 15.
		for (int code : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER})
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
		assertEquals("15", input());
	}

	@Test
	public void bottomRowAndClearHistorySwap() {
		assertEquals(R.array.feat_open_his, key(R.id.b000));
		// With the C/history swap off and the dzc bottom layout, the activity is rebuilt from
		// scratch. After that, b000 clears, and b040 and b041 hold the dot and 0.
		AppGlobals.sharedPrefs.edit().putBoolean("swap_c_hist", false).putString("bottom_buttons_layout", "dzc").commit();
		controller.pause().stop();
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals(R.array.feat_clear, key(R.id.b000));
		assertEquals(R.array.feat_dot, key(R.id.b040));
		assertEquals(R.array.feat_0, key(R.id.b041));
	}
}
