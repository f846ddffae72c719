/*
 * Opens the web address from the string resource in a viewer when its preference is clicked. If no
 * activity can be started, a message and vibration are shown instead.
 */
package app.calc;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import my.android.calc.SettingsActivity;
import my.android.procalc.R;

/** Opens the web site from the settings' info category. */
public final class HomepageListener implements Preference.OnPreferenceClickListener {
	public final SettingsActivity activity;

	public HomepageListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.web))));
		} catch (Exception ex) {
			AppGlobals.showMessageAndVibrate(R.string.market_problem);
		}
		// Returning true marks the click as handled whether or not the viewer opened.
		return true;
	}
}
