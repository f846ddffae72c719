/*
 * Handles button and list clicks of several main-screen dialogs, with which choosing the dialog
 * and the button index mostly ignored. Actions clear history, finish or restart the activity, open
 * app settings, the info screen or a web page, and save the customizable-buttons and
 * operation-priority preferences.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import app.keypad.KeyboardController;
import app.core.AppSettings;
import my.android.calc.InfoActivity;
import my.android.calc.MainActivity;
import my.android.procalc.R;

public final class MainDialogClickListener implements android.content.DialogInterface.OnClickListener {

  public final int which;
  public final MainActivity activity;

  public MainDialogClickListener(MainActivity activity, int which) {
    this.which = which;
    this.activity = activity;
  }

  /**
   * which picks the dialog this button belongs to; button is the button or item index.
   */
  public final void onClick(DialogInterface dialog, int button) {
    switch(which) {
    case 0:
    	// Case 0 clears history with false and then closes the activity; case 1 clears with true
    	// and keeps it open.
    	MainActivity.clearHistory(activity, false);
        activity.finish();
        return;

        case 1:
            MainActivity.clearHistory(activity, true);
            return;
        
        case 2:
            activity.finish();
            return;
        
        case 3:
        ComponentName comName = new ComponentName(activity.getApplicationContext(), MainActivity.class);
        // Opens the system app-details settings screen for this app's package, taken from the
        // MainActivity component.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + comName.getPackageName()));
        activity.startActivity(intent);
        activity.finish();
        return;
        
        case 4:
        // Restarts by finishing and starting the same intent; if no activity handles it, the
        // exception is swallowed.
        try
        {
            Intent sameIntent = activity.getIntent();
            activity.finish();
            activity.startActivity(sameIntent);
        }
        catch (ActivityNotFoundException e)
        {
            return;
        }
        return;
         
        case 5:
        activity.finish();
        return;
        
        case 6:
    // chosenItem -1 means no item was picked; the stored value is shifted by one, so item 0 is
    // saved as "1".
    if (KeyboardController.chosenItem != -1)
    {
        SharedPreferences.Editor settings = AppGlobals.sharedPrefs.edit();
        settings.putString("customizable_buttons", String.valueOf(KeyboardController.chosenItem + 1));
        settings.commit();
        Intent theApp = activity.getIntent();
        activity.finish();
        activity.startActivity(theApp);
    }
    return;
        
        case 7:
    activity.startActivity(new Intent(activity, InfoActivity.class));
    return;
    
    case 8:
        try
        {
            // Any failure to open the page, such as no handler, shows a message with vibration
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/news-alpha2/")));
        }
        catch (Exception e)
        {
            AppGlobals.showMessageAndVibrate(R.string.market_problem);
        }
        return;
        
        default:
        SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
        String code = "";
        // The stored value inverts priorityChoice: choice 0 saves "1", any other choice saves "0".
        if (AppSettings.priorityChoice == 0) {
        	code = "1";
        } else {
        	code = "0";
        }
        editor.putString("operations_priority", code);
        editor.commit();
        // Choice 1 shows a non-cancelable alert whose OK is handled by OperationPriorityListener;
        // any other choice recomputes the displayed result.
        if (AppSettings.priorityChoice == 1) {
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_you_know_title).setMessage(R.string.message_oper_priority_disabled).setNegativeButton("OK", new OperationPriorityListener(1, this)).setCancelable(false).show();
        } else {
            AppGlobals.displayHelper.updateResult();
        }
    return;
    }
  }
}
