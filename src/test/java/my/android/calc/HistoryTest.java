/*
 * Opens the history from the main screen and checks both of its tabs, all records, then locked
 * ones. Records are made by calculating on the main screen. Each tab's HistoryActivity is started
 * by hand and reached through HistoryActivity.instances. Menus and dialogs are driven, and the
 * history screen's result is handed back to the main screen.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calc.AppGlobals;
import my.android.procalc.R;

/** The history screens as the main screen opens them. */
public class HistoryTest extends CalcTestBase {
	ActivityController<HistoryParentActivity> history;

	/**
	 * Pressing "=" (b044) on the expression stores it as a history record.
	 */
	void calculate(String expression) {
		setInput(expression);
		press(R.id.b044);
	}

	HistoryParentActivity openHistory() {
		press(R.id.b000);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Only create runs here, so the tab activities exist before the parent starts and resumes.
		history = Robolectric.buildActivity(HistoryParentActivity.class, intent).create();
		// Robolectric's TabHost starts no tab activity: start both as the parent's intents would
		HistoryParentActivity parent = history.get();
		for (String action : new String[] {"history", "locked"})
			Robolectric.buildActivity(HistoryActivity.class, new Intent(parent, HistoryActivity.class)
					.setAction(action).putExtra("hash", parent.sharedState)).setup();
		history.start().resume().visible();
		idle();
		return parent;
	}

	HistoryActivity tab(int index) {
		history.get().tabHost.setCurrentTab(index);
		// onResume is called by hand so the tab reloads its list.
		HistoryActivity.instances[index].onResume();
		return HistoryActivity.instances[index];
	}

	String column(HistoryActivity list, int position, String name) {
		// Each list item is a cursor on the record's row.
		Cursor row = (Cursor) list.listView.getItemAtPosition(position);
		return row.getString(row.getColumnIndex(name));
	}

	void click(HistoryActivity list, int position) {
		ListView view = list.listView;
		view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
		idle();
	}

	/** Hands the history screen's result to the main screen. */
	void returnResult() {
		// The history screen's result is delivered with the intent the main screen started for a
		// result.
		shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(history.get()).getResultIntent());
		idle();
	}

	@Test
	public void listsNewestFirstAndTakesExpressionBack() {
		calculate("2+3");
		calculate("7×6");
		openHistory();
		HistoryActivity list = tab(0);
		assertEquals(2, list.listView.getCount());
		// The newest record comes first: 7×6 is listed before 2+3.
		assertEquals("7×6", column(list, 0, "expression"));
		assertEquals("42", column(list, 0, "result"));
		click(list, 1);
		// Clicking a record asks what to do; item 1 of that choice finishes the history screen.
		choose((AlertDialog) ShadowDialog.getLatestDialog(), 1);
		assertTrue(list.isFinishing());
		setInput("9+1");
		returnResult();
		// With "9+1" already in the input, the neutral button gives "9+(2+3)".
		button(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("9+(2+3)", input());
	}

	/** Runs an item of a record's menu, as its popup or context menu does. */
	void item(HistoryActivity list, int position, int id) {
		// Sets the record the menu acts on, as opening the menu would.
		list.position = position;
		list.onContextItemSelected(new RoboMenuItem(id));
		idle();
	}

	AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void button(int which) {
		latest().getButton(which).performClick();
		idle();
	}

	@Test
	public void lockCommentAndDelete() {
		calculate("1+1");
		calculate("2+2");
		openHistory();
		HistoryActivity list = tab(0);
		// Item 3 opens the lock dialog with a comment field. Its neutral button empties the field
		// and its positive button locks the record.
		item(list, 0, 3);
		android.widget.EditText comment = (android.widget.EditText) shadowOf(latest()).getView();
		comment.setText("tax");
		button(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", comment.getText().toString());
		comment.setText("tax");
		button(AlertDialog.BUTTON_POSITIVE);
		// The locked record leaves the history tab and shows in the locked tab with its comment.
		assertEquals(1, list.listView.getCount());
		HistoryActivity locked = tab(1);
		assertEquals(1, locked.listView.getCount());
		assertEquals("tax", column(locked, 0, "comment"));
		// Item 4 deletes. On a locked record it asks for confirmation first.
		item(locked, 0, 4);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, locked.listView.getCount());
		item(tab(0), 0, 4);
		assertTrue(list.isFinishing());
		// Deleting the last unlocked record finishes the screen and shows an empty-history toast.
		// b000 then opens nothing.
		assertEquals(activity.getString(R.string.historyisempty), ShadowToast.getTextOfLatestToast());
		press(R.id.b000);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void changedExpressionReplacesLockedRecord() {
		calculate("2+3");
		openHistory();
		item(tab(0), 0, 3);
		button(AlertDialog.BUTTON_POSITIVE);
		// Item 5 on the locked record sends its expression back to the main screen.
		item(tab(1), 0, 5);
		returnResult();
		assertEquals("2+3", input());
		setInput("2+4");
		press(R.id.b044);
		// After editing, "=" asks about the locked record; the positive button replaces its
		// expression and result and empties the input.
		button(AlertDialog.BUTTON_POSITIVE);
		HistoryActivity locked = tab(1);
		locked.loadHistory();
		assertEquals("2+4", column(locked, 0, "expression"));
		assertEquals("6", column(locked, 0, "result"));
		assertEquals("", input());
	}

	@Test
	public void listMenuLastRecordAndLimits() {
		calculate("1+1");
		calculate("2+2");
		calculate("3+3");
		// A long press on b000 brings back the latest expression.
		longPress(R.id.b000);
		assertEquals("3+3", input());
		openHistory();
		HistoryActivity list = tab(0);
		history.get().onOptionsItemSelected(new RoboMenuItem(1));
		// Options item 1 copies every record, oldest first, separated by blank lines; item 2
		// shares through a chooser.
		assertEquals("\n1+1 = 2\n\n2+2 = 4\n\n3+3 = 6\n", AppGlobals.getClipboard().getText().toString());
		history.get().onOptionsItemSelected(new RoboMenuItem(2));
		Intent share = shadowOf(history.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The first record is made old enough for the time limit, while the number limit keeps
		// only one record.
		AppGlobals.getDatabase().execSQL("UPDATE history SET updated='2000-01-01 00:00:00' WHERE expression='1+1'");
		AppGlobals.sharedPrefs.edit().putString("history_time_limit", "2").putString("history_number_limit", "1").commit();
		SettingsActivity.changedPrefs.put("history_number_limit", true);
		// The changed limits take effect when the main screen pauses and resumes, leaving only
		// 3+3.
		controller.pause().resume();
		list.loadHistory();
		assertEquals(1, list.listView.getCount());
		assertEquals("3+3", column(list, 0, "expression"));
		// Options item 3 clears the history after confirmation and finishes the screen.
		history.get().onOptionsItemSelected(new RoboMenuItem(3));
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}
}
