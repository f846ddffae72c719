package app.calc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.keypad.KeyboardController;
import app.core.AppSettings;
import my.android.calc.InfoActivity;
import my.android.calc.MainActivity;
import my.android.procalc.R;

public final class MainDialogClickListener implements android.content.DialogInterface.OnClickListener {

  public final int which;
  public final MainActivity activity;

  public MainDialogClickListener(MainActivity mainactivity, int i) {
    which = i;
    activity = mainactivity;
  }

  /**
   * which picks the dialog this button belongs to; i is the button or item index.
   */
  public final void onClick(DialogInterface dialoginterface, int i) {
    switch(which) {
    case 0:
    	// Cases 0 and 1 differ in the flag passed to clearHistory, and only 0 closes the activity.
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
        Intent intent = new Intent();
        ComponentName comName = new ComponentName(activity.getApplicationContext(), MainActivity.class);
        // Opens the system app details screen for this app's own package, then closes the
        // activity.
        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse((new StringBuilder("package:")).append(comName.getPackageName()).toString()));
        activity.startActivity(intent);
        activity.finish();
        return;
        
        case 4:
        try
        {
            // Restarts by finishing and starting the same intent; an ActivityNotFoundException is
            // ignored.
            Intent intent1 = activity.getIntent();
            activity.finish();
            activity.startActivity(intent1);
        }
        catch (ActivityNotFoundException e1)
        {
            return;
        }
        return;
         
        case 5:
        activity.finish();
        return;
        
        case 6:
    // counter -1 means no item was picked; the stored value is shifted by one, so item 0 is saved
    // as "1".
    if (KeyboardController.counter != -1)
    {
        SharedPreferences.Editor settings = AppGlobals.sharedPrefs.edit();
        settings.putString("customizable_buttons", String.valueOf(KeyboardController.counter + 1));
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
        // Any failure to open the page shows a message instead of crashing.
        try
        {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/news-alpha2/")));
        }
        catch (Exception e)
        {
            AppGlobals.showMessageAndVibrate(R.string.market_problem);
        }
        return;
        
        default:
        SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
        String code = "";
        // Choice 0 is saved as "1" and any other as "0"; only choice 1 shows the non-cancelable
        // warning, while other choices recalculate at once.
        if (AppSettings.priorityChoice == 0) {
        	code = "1";
        } else {
        	code = "0";
        }
        editor.putString("operations_priority", code);
        editor.commit();
        if (AppSettings.priorityChoice == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog alertDialog = builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dialog_you_know_title).setMessage(R.string.message_oper_priority_disabled).setNegativeButton("OK", new OperationPriorityListener(1, this)).setCancelable(false).show();
        } else {
            AppGlobals.displayHelper.updateResult();
        }
    return;
    }
  }
}
