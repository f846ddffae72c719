/*
 * Tests the settings screens by building SettingsActivity with the screen name as intent data and
 * changing list values through each preference's own change listener. It then pauses and resumes
 * the main activity, after which the changes are expected to show in results, layout and locale.
 * The theme test instead steps through the preview tool on the main screen, restarting after each
 * click.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.calc.AppGlobals;
import my.android.procalc.R;

/** The settings screens, the theme preview and the language. */
public class SettingsTest extends CalcTestBase {
	/**
	 * With no data the root screen opens; a name such as "calculation" or "view" opens that
	 * sub-screen, the same string the root entries carry as their intent data.
	 */
	SettingsActivity settings(String screen) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		if (screen != null)
			intent.setData(Uri.parse(screen));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Picks a value of a list as its dialog does. */
	static void pick(SettingsActivity settings, String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		// A false return from the listener rejects the value, so setValue is skipped and the list
		// keeps its old value.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value))
			list.setValue(value);
	}

	/** Back on the main screen, which applies the changed settings. */
	void back() {
		controller.pause().resume();
		idle();
	}

	@Test
	public void screensShowSummariesAndChangesApplyOnReturn() {
		SettingsActivity root = settings(null);
		Preference calculation = root.findPreference("screen_calculation");
		assertEquals("calculation", calculation.getIntent().getDataString());
		// about_pro_version is expected to be absent from the root. Invoking homepage's click
		// listener directly, with a null preference, starts the web link.
		assertEquals(null, root.findPreference("about_pro_version"));
		root.findPreference("homepage").getOnPreferenceClickListener().onPreferenceClick(null);
		assertEquals(activity.getString(R.string.web), shadowOf(root).getNextStartedActivity().getDataString());
		assertEquals(AboutActivity.class.getName(), root.findPreference("about").getIntent().getComponent().getClassName());

		SettingsActivity screen = settings("calculation");
		// An accuracy of 8 is shown as "8 digits". After 2 is picked and the user returns to main,
		// 1÷3 is expected to show as 0.33.
		assertEquals("8 digits", screen.findPreference("float_accuracy").getSummary());
		pick(screen, "float_accuracy", "2");
		assertEquals("2 digits", screen.findPreference("float_accuracy").getSummary());
		setInput("1÷3");
		back();
		assertEquals("0.33", result());

		SettingsActivity view = settings("view");
		// Turning the live result panel off (value 0) is expected to disable allow_mem_show at
		// once and to hide second_frame once back on main.
		pick(view, "realtime_result_panel", "0");
		assertFalse(view.findPreference("allow_mem_show").isEnabled());
		back();
		assertEquals(View.GONE, activity.findViewById(R.id.second_frame).getVisibility());
	}

	@Test
	public void themePreviewStepsAndAccepts() {
		SettingsActivity view = settings("view");
		// Clicking ui_theme finishes settings, and the main screen is expected to show the preview
		// tool starting at Dark. Right goes to Light, and two steps left from there reach Night.
		view.onPreferenceClick(view.findPreference("ui_theme"));
		assertTrue(view.isFinishing());
		controller.pause().resume();
		restart();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.select_theme_tool).getVisibility());
		assertEquals("Dark", ((TextView) activity.findViewById(R.id.select_theme_name)).getText().toString());
		activity.findViewById(R.id.select_theme_right).performClick();
		restart();
		assertEquals("Light", ((TextView) activity.findViewById(R.id.select_theme_name)).getText().toString());
		activity.findViewById(R.id.select_theme_left).performClick();
		restart();
		activity.findViewById(R.id.select_theme_left).performClick();
		restart();
		assertEquals("Night", ((TextView) activity.findViewById(R.id.select_theme_name)).getText().toString());
		// Accepting stores the theme as "night*" and hides the tool.
		activity.findViewById(R.id.select_theme_accept).performClick();
		restart();
		assertEquals("night*", AppGlobals.sharedPrefs.getString("ui_theme", null));
		assertEquals(View.GONE, activity.findViewById(R.id.select_theme_tool).getVisibility());
	}

	@Test
	public void languageIsApplied() {
		// Picking de and returning changes both the default locale and the activity's
		// configuration and finishes the activity, which restart replaces. The empty value then
		// brings back en.
		pick(settings("view"), "language", "de");
		back();
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertTrue(activity.isFinishing());
		restart();
		pick(settings("view"), "language", "");
		back();
		assertEquals("en", Locale.getDefault().getLanguage());
		assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
