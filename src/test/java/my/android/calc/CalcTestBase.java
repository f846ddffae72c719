/*
 * Gives every test a main screen started as a fresh install, with the licence dialog already
 * accepted. Helpers drive the screen as a user would: taps and long presses on key views, text
 * typed into the input, and picks in list dialogs. After each step the main looper runs, so posted
 * work finishes before the assertions. Tests read the input and result fields through these
 * helpers and use restart when the activity relaunches itself.
 */
package my.android.calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.calc.AppGlobals;
import app.core.AppSettings;
import app.engine.ScientificEngine;
import my.android.procalc.R;

/** Starts the main screen as a new install and accepts the licence like a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class CalcTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		// app statics outlive a test in the same process: start each one in normal mode, fresh
		if (AppGlobals.database != null)
			AppGlobals.database.close();
		// A null database makes the app open it again for this test.
		AppGlobals.database = null;
		AppGlobals.currentMode = AppSettings.activeMode = AppGlobals.modes[0];
		// Shared statics are reset here so earlier tests cannot change how results are shown.
		ScientificEngine.dmsResultMode = 0;
		// setup runs the full create, start, resume and visible sequence.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
		// A fresh install shows the licence dialog first, and no key responds until it is
		// accepted.
		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Follows the activity's restart: it pauses and the started intent makes a new one. */
	protected void restart() {
		// Must follow a step that started the main screen again; that intent builds the new
		// instance.
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
	}

	protected static void idleFor(long millis) {
		// Moves the main looper's clock forward, so delayed tasks due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the key views with these ids. */
	protected void press(int... ids) {
		for (int id : ids)
			hold(id, 10);
	}

	/** Touches a key and lifts the finger after the given time. */
	protected void hold(int id, long millis) {
		View key = activity.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// Down and up land on the same point, and the looper runs between them, so timers such as
		// a long press can fire while the key is held.
		key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleFor(millis);
		key.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	protected void longPress(int id) {
		activity.findViewById(id).performLongClick();
		idle();
	}

	protected void setInput(String text) {
		((EditText) activity.findViewById(R.id.input)).setText(text);
		((EditText) activity.findViewById(R.id.input)).setSelection(text.length());
	}

	/** Picks an item of a list dialog and presses its positive button. */
	protected static void choose(AlertDialog dialog, int item) {
		clickItem(dialog, item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static void clickItem(AlertDialog dialog, int item) {
		// Passes no view and uses the position as the item id.
		dialog.getListView().performItemClick(null, item, item);
		idle();
	}

	protected String input() {
		return ((EditText) activity.findViewById(R.id.input)).getText().toString();
	}

	protected String result() {
		return ((EditText) activity.findViewById(R.id.result)).getText().toString();
	}
}
