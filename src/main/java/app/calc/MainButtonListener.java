/*
 * Handles two main-screen buttons: which 0 opens the options panel, any other value saves the
 * pending theme to preferences and restarts the activity to apply it.
 */
package app.calc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import my.android.calc.MainActivity;

public final class MainButtonListener implements android.view.View.OnClickListener {

  public final MainActivity activity;
  public final int which;

  public MainButtonListener(MainActivity activity, int which) {
    this.which = which;
    this.activity = activity;
  }

  public final void onClick(View view) {
    switch (which) {
    case 0:
        activity.openOptionsPanel();
        return;

        default:
        
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
    	// pendingTheme is cleared after saving so it is not applied twice; the restart reuses the
    	// current intent.
    	editor.putString("ui_theme", MainActivity.pendingTheme);
    	editor.commit();
    	MainActivity.pendingTheme = null;
    	Intent intent = activity.getIntent();
    	activity.finish();
    	activity.startActivity(intent);
    	break;
    }
  }
}
