/*
 * Handles buttons of three history dialogs chosen by mode: mode 0 records the picked click action,
 * mode 1 saves it to preferences and applies it, and any other mode bulk-deletes history.
 */
package app.calc;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class HistoryDialogClickListener implements android.content.DialogInterface.OnClickListener {

  public final int mode;
  public final HistoryActivity activity;

  public HistoryDialogClickListener(HistoryActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
    case 1:
      // 0 means no item was picked, so nothing is saved or applied.
      if (activity.clickAction != 0)
      {
        HistoryStore.clickAction = activity.clickAction;
        SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
        editor.putString("history_click", String.valueOf(HistoryStore.clickAction));
        editor.commit();
        activity.onItemClickAction();
      }
      return;
    case 0:
        // List items are 0-based but actions are 1-based, so 0 can mean "nothing chosen"; item 2
        // becomes action 3.
        activity.clickAction = which + 1;
        return;
    default:
        // Locked mode deletes only rows with locked='true', otherwise only rows without it, so
        // each mode leaves the other set intact.
        if (activity.lockedMode) {
            AppGlobals.getDatabase().delete("history", "locked='true'", null);
        } else {
            AppGlobals.getDatabase().delete("history", "locked<>'true'", null);
        }
        // Message and reload run only when finishIfEmpty returns false.
        if (!activity.finishIfEmpty()) {
            AppGlobals.showMessage(R.string.record_deleted);
            activity.loadHistory();
        }
    }
  }
}
