/*
 * Applies the language chosen in the default shared preferences to both the application's and the
 * main activity's resources. The default Locale is changed as well, so later formatting follows
 * the same language.
 */
package my.android.calc;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

import app.calc.AppGlobals;

public class CalcApplication extends Application {
	/** Applies the "language" setting; an empty value brings back the system language. */
	public final void applyLanguage() {
		String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "");
		// An empty setting takes the system's first locale; any other value is used as a language
		// code.
		Locale locale = language.isEmpty() ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(language);
		Locale.setDefault(locale);
		// AppGlobals.mainActivity must already be set, since its resources are updated too.
		for (Resources resources : new Resources[] {getResources(), AppGlobals.mainActivity.getResources()}) {
			Configuration configuration = resources.getConfiguration();
			configuration.setLocale(locale);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}
}
