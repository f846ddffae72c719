package app.calc;

import android.content.DialogInterface;
import android.database.Cursor;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class DeleteRecordListener implements android.content.DialogInterface.OnClickListener {

  public final HistoryActivity activity;
  public final int position;

  public DeleteRecordListener(HistoryActivity historyactivity, int i) {
    activity = historyactivity;
    position = i;
  }

  public final void onClick(DialogInterface dialoginterface, int i) {
    // The position is fixed when the dialog is built; column 0 of that cursor row is read as the
    // record id.
    int j = position;
    int k = ((Cursor)activity.listView.getItemAtPosition(j)).getInt(0);
    HistoryStore.delete(k);
    // The list is reloaded before finishIfEmpty is asked.
    activity.loadHistory();
    AppGlobals.showMessage(R.string.record_deleted);
    activity.finishIfEmpty();
  }
}
