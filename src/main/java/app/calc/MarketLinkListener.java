/*
 * Preference click handler that opens the store page for the given component's package, and shows
 * a vibrating error message if the launch fails.
 */
package app.calc;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import my.android.calc.SettingsActivity;
import my.android.procalc.R;

public final class MarketLinkListener implements Preference.OnPreferenceClickListener {

// * * * * * *     Fields
//{{
public final SettingsActivity activity;
public final ComponentName component;
//}}

// * * * * * *     Methods
//{{
@Override public boolean onPreferenceClick(Preference preference) {
	// Open app page in market.
	try {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + component.getPackageName()));
		activity.startActivity(intent);
	} catch (Exception ex) {
		AppGlobals.showMessageAndVibrate(R.string.market_problem);
	}
	// Returning true marks the click as handled, even when the launch failed.
	return true;
}
//}}

// * * * * * *     Constructors
//{{
public MarketLinkListener(SettingsActivity settingsActivity, ComponentName componentName) {
	activity = settingsActivity;
	component = componentName;
}
//}}
}
