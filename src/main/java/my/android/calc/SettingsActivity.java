/*
 * Settings screen that loads one of several preference XML sets, chosen by the launching intent's
 * data string. It walks the loaded tree to show each list or text preference's current value as
 * its summary. It enables or disables dependent entries from the index of the selected list value.
 * It registers itself as change listener on every leaf and as click listener on list preferences.
 * Changed keys are recorded in a static table that is cleared on each creation. Picking the theme
 * entry flags MainActivity for a restart and closes the screen, and any settings screen resumed
 * while that flag is set closes too.
 */
package my.android.calc;

import app.core.AppSettings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import app.calc.AppGlobals;
import app.calc.HomepageListener;
import app.calc.MarketLinkListener;
import app.calc.UiTask;
import app.calc.ValueMap;

import java.util.Hashtable;
import java.util.Objects;

import my.android.procalc.R;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Static and shared by every instance; keys are preference keys of values the user changed and
     * the value is always true.
     */
    public static final Hashtable<String, Boolean> changedPrefs = new Hashtable<>();

    /**
     * Reading the summary back keeps any exception raised while the preference handles the text
     * inside the try. On failure the text is retried with each % doubled, and finally with %
     * replaced by P, so "50%" becomes "50%%" and then "50P".
     */
    public static void setSummarySafely(Preference preference, String s) {
        try {
            preference.setSummary(s);
            preference.getSummary();
        } catch (Exception ignore) {
            try {
                preference.setSummary(s.replace("%", "%%"));
                preference.getSummary();
            } catch (Exception ignored) {
                preference.setSummary(s.replace("%", "P"));
            }
        }
    }

    /**
     * Index 0 disables the dependent entry and any other index enables it, including -1 when the
     * value is not among the entries. The dependent key must exist on the same loaded screen.
     */
    public final void updateDependents(Preference preference, int index) {
        if (preference.getKey().equals("realtime_result_panel")) {
            Preference pref = findPreference("allow_mem_show");
            pref.setEnabled(index != 0);
        } else if (preference.getKey().equals("allow_count_lines")) {
            Preference pref = findPreference("fontsize_autotuning");
            pref.setEnabled(index != 0);
        } else if (preference.getKey().equals("digit_grouping_separator")) {
	        Preference pref = findPreference("digit_grouping_method");
            pref.setEnabled(index != 0);
        }
    }
    
    // Initialize Summaries
    public final void initPreferenceSummaries(PreferenceGroup restorePreferences) {
        int count = restorePreferences.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference p = restorePreferences.getPreference(i);
            // Nested groups and categories are walked recursively, so every leaf at any depth is
            // handled.
            if (p instanceof PreferenceGroup)
                initPreferenceSummaries((PreferenceGroup) p);
            else {
                Object pref = null;
                if (p instanceof EditTextPreference) {
                    pref = ((EditTextPreference) p).getText();
                } else if (p instanceof ListPreference) {
                    pref = ((ListPreference) p).getEntry();
                    // Applying dependents from the stored value makes the initial enabled state
                    // match what was saved.
                    int index = ((ListPreference) p).findIndexOfValue(((ListPreference) p).getValue());
                    updateDependents(p, index);
                    p.setOnPreferenceClickListener(this);//theme
                }
                // A null entry or text, such as an unset list value, leaves the summary from XML
                // in place.
                if (pref != null) {
                   // Set summary to be the user-description for the selected value 
                   setSummarySafely(p, pref.toString());
                }
                p.setOnPreferenceChangeListener(this);
            }
        }
    }
	
	@Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posting defers the task until the content view's message queue runs it on the UI thread,
        // after creation finishes.
        final View contentView = findViewById(android.R.id.content);
        final UiTask task = new UiTask(SettingsActivity.this, contentView, 0);
        contentView.post(task);

        String category = getIntent().getDataString();
        // A missing data string falls through to the default full settings screen.
        if (category == null) category = "";

        switch (category) {
	        case "storage":
	        	addPreferencesFromResource(R.xml.settings_storage);
				break;
	        case "calculation":
	        	addPreferencesFromResource(R.xml.settings_calculation);
	        	break;
	        case "controls":
	        	addPreferencesFromResource(R.xml.settings_controls);
				break;
	        case "view":
	        	addPreferencesFromResource(R.xml.settings_view);
	        	break;
	        
	        default:
				addPreferencesFromResource(R.xml.settings);
				break;
		}

        setRequestedOrientation(MainActivity.screenOrientation);

    	ActionBar actionBar = getActionBar();
    	// Throws NullPointerException when the theme provides no action bar.
    	Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

    	// The root screen alone removes the pro-version entry and wires the market and homepage
    	// links.
    	if (category.equals("")) {
            PreferenceCategory infoCategory = (PreferenceCategory) getPreferenceScreen().findPreference("category_info");
            infoCategory.removePreference(findPreference("about_pro_version"));
        	ComponentName calculator = new ComponentName(this, MainActivity.class);
        	findPreference("about_android_market").setOnPreferenceClickListener(new MarketLinkListener(this, calculator));
        	findPreference("homepage").setOnPreferenceClickListener(new HomepageListener(this));
        }

    	// Cleared before the walk below; setting summaries there does not call onPreferenceChange,
    	// so the table starts empty.
    	changedPrefs.clear();
    	initPreferenceSummaries(getPreferenceScreen());
    }

	@Override public final Dialog onCreateDialog(int id) {
		return AppSettings.createDialog(this, id);
	}

	@Override public final void onPause() {
		// Set before the superclass pause runs.
		AppSettings.skipAutoClean = true;
		super.onPause();
	}

	@Override public final boolean onPreferenceChange(Preference preference, Object newValue) {
	    // Turning operation priority off only shows a warning; the change is still accepted below.
	    if (preference.getKey().equals("operations_priority") && newValue.toString().equals("0")) {
	    	new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_you_know_title)
	    		.setMessage(R.string.message_oper_priority_disabled)
				.setNegativeButton("OK", null).setCancelable(false).show();
		}
		changedPrefs.put(preference.getKey(), true);
        // The summary shows the entry label at the new value's index, not the raw stored value.
        if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            int index = listPref.findIndexOfValue((String)newValue);
            Object pref = listPref.getEntries()[index];
            updateDependents(preference, index);
            setSummarySafely(preference, pref.toString());
        } else if (preference instanceof EditTextPreference) {
            setSummarySafely(preference, newValue.toString());
        }
        // Returning true lets the preference store the new value.
        return true;
    }

	@Override public final boolean onPreferenceClick(Preference preference) {
       if ("ui_theme".equals(preference.getKey())) {
		   ValueMap themeMap = MainActivity.themeMap;
		   // A non-zero mode index is switched back to normal mode before the theme change.
		   int savedMode = AppGlobals.getModeIndex();

			if (savedMode != 0) AppGlobals.mainActivity.toggleNormalMode();
			// Reads the theme already saved at click time, defaulting to "dark".
			MainActivity.pendingTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("ui_theme", "dark");
			MainActivity.needsRestart = true;
			
			finish();
       } else if (preference instanceof ListPreference) {
    	   ListPreference lp = (ListPreference)preference;
    	   // Selecting row 0 and then the previous position again moves the list's selection.
    	   ListView lv = ((AlertDialog)lp.getDialog()).getListView();
    	   int index = lv.getSelectedItemPosition();
    	   lv.setSelection(0);
    	   lv.setSelection(index);
       } else return false;

		// Both handled cases return false, so the preference's default click handling, such as
		// opening its dialog, still runs.
		return false;
	}

	@Override public final void onResume() {
		super.onResume();
		// Closes this screen as well when a theme change is pending, so stacked settings screens
		// all finish.
		if (MainActivity.needsRestart) {
			finish();
		}
	}
}
