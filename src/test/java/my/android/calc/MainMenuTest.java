/*
 * Checks the main menu and the activity's restart behaviour by driving menu items and dialogs. It
 * asserts on the input, the mem indicator, the history store, toasts and which dialog IDs are
 * showing. Restarts stop the controller and build a new MainActivity, after writing the shared or
 * activity preferences that the next start is expected to read. The database test breaks the
 * database file first, so that start hits its failure path.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calc.AppGlobals;
import app.calc.HistoryStore;
import app.core.AppSettings;
import my.android.procalc.R;

/** Main menu, clear all, state kept across restarts and the start-up dialogs. */
public class MainMenuTest extends CalcTestBase {
	@Test
	public void menusAndClearAll() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Five options are expected; item 4 of the dialog opened by the info pane's menu button
		// starts SettingsActivity.
		assertEquals(5, menu.size());
		activity.findViewById(R.id.infopane_menu).performClick();
		clickItem((AlertDialog) ShadowDialog.getLatestDialog(), 4);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		setInput("2+2");
		press(R.id.b044);
		// The long press on b101 shows the mem indicator, as the next test checks. Clear all (menu
		// item 1005, confirmed with the positive button) is then expected to hide it as well as
		// empty the input and the history.
		longPress(R.id.b101);
		activity.handleMenuItem(1005);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", input());
		assertEquals(View.GONE, activity.findViewById(R.id.mem).getVisibility());
		assertTrue(HistoryStore.isEmpty());
		assertEquals(activity.getString(R.string.cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stateKeptAndCleanedAfterIdle() {
		setInput("12+3");
		longPress(R.id.b101);
		controller.pause().stop();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals("12+3", input());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mem).getVisibility());
		controller.pause().stop();
		// An expression_auto_clean value of "30" and a last creation time one hour (3,600,000 ms)
		// ago are expected to make this start clear the input, while history keeps its entry.
		AppGlobals.sharedPrefs.edit().putString("expression_auto_clean", "30")
				.putLong("time_last_created_main_activity", System.currentTimeMillis() - 3600000).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		assertEquals("", input());
		assertTrue(!HistoryStore.isEmpty());
	}

	@Test
	public void newVersionDialogs() {
		// A stored version of 0.9 with code 10300 is expected to bring up dialog 2 on start and to
		// be overwritten with 1.4.0.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("ver", "0.9").putInt("ver_code", 10300).commit();
		MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(started).getDialogById(2).isShowing());
		assertEquals("1.4.0", started.getPreferences(Context.MODE_PRIVATE).getString("ver", null));
		// AppSettings.versionChecked is static, so it is cleared by hand. With
		// time_to_check_new_version at 1, the next start is expected to show dialog 103.
		AppGlobals.sharedPrefs.edit().putLong("time_to_check_new_version", 1).commit();
		AppSettings.versionChecked = false;
		started = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shadowOf(started).getDialogById(103).isShowing());
	}

	@Test
	public void databaseProblemShowsDialog() {
		// Closing and nulling the shared database and turning cubecalc.db into a directory makes
		// the next start fail to open it. Dialog 11 then shows, and its negative button finishes
		// the activity.
		AppGlobals.database.close();
		AppGlobals.database = null;
		File file = activity.getDatabasePath("cubecalc.db");
		file.delete();
		file.mkdirs();
		MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog problem = (AlertDialog) shadowOf(started).getDialogById(11);
		assertTrue(problem.isShowing());
		problem.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(started.isFinishing());
	}
}
