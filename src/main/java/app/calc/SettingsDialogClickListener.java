/*
 * Handles clicks in settings dialogs, with which choosing the dialog. List dialogs store the
 * picked item in static state (cases 3, 7, 10 and default), and confirm buttons persist or apply
 * it: case 0 saves the volume-button choice, case 8 the percent method. Other cases set
 * info-disabled flags, record license consent time or change the radix.
 */
package app.calc;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.engine.ScientificEngine;
import app.keypad.KeyboardController;
import app.core.AppSettings;
import my.android.calc.MainActivity;

public final class SettingsDialogClickListener implements android.content.DialogInterface.OnClickListener {

  public final int which;

  public SettingsDialogClickListener(int which) {
    this.which = which;
  }

  /**
   * which picks the dialog; for list choices, item is the selected item index.
   */
  public final void onClick(DialogInterface dialog, int item) {
    switch(which) {
        case 0:
        // Item 0 of the choice list means using the buttons; both the answer and the fact that it
        // was asked are saved.
        KeyboardController.useVolumeButtons = MainActivity.hwVolumeChoice == 0;
        SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
        editor.putBoolean("ASK_use_volume_buttons", true);
        editor.putBoolean("use_volume_buttons", KeyboardController.useVolumeButtons);
        editor.commit();
        return;
        case 1:
        AppSettings.setFlag("state_radix_info_disabled");
        return;
        case 2:
        SharedPreferences.Editor consentEditor = AppGlobals.sharedPrefs.edit();
        // Consent is stored as the current time in milliseconds.
        consentEditor.putLong("license_consent", Calendar.getInstance().getTimeInMillis());
        consentEditor.commit();
        return;
        case 3:
        MainActivity.hwVolumeChoice = item;
        return;
        case 4:
        // Input radix takes item + 1, while result radix in case 5 takes item unchanged.
        RadixMode.setInputRadix(item + 1, true);
        dialog.dismiss();
        return;
        case 5:
        RadixMode.setResultRadix(item, true);
        dialog.cancel();
        return;
        case 6:
        AppSettings.setFlag("state_sqrt_info_disabled");
        return;
        case 7:
        KeyboardController.chosenItem = item;
        return;
        case 8:
    // The percent method comes from chosenItem, so a list click must have recorded it first.
    ScientificEngine.percentMode = KeyboardController.chosenItem;
    SharedPreferences.Editor percentEditor = AppGlobals.sharedPrefs.edit();
    percentEditor.putString("percent_method", String.valueOf(ScientificEngine.percentMode));
    percentEditor.commit();
    AppGlobals.displayHelper.updateResult();
    return;
        case 9:
    AppSettings.setFlag("state_deg_rad_info_disabled");
    return;
        case 10:
    KeyboardController.chosenItem = item;
    return;
        default:
    AppSettings.priorityChoice = item;
    return;
    }
  }
}
