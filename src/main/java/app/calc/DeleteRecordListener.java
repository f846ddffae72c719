/*
 * Deletes one history record when the confirm button is clicked, then reloads the list and closes
 * the activity if no rows remain.
 */
package app.calc;

import android.content.DialogInterface;
import android.database.Cursor;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class DeleteRecordListener implements android.content.DialogInterface.OnClickListener {

  public final HistoryActivity activity;
  public final int position;

  public DeleteRecordListener(HistoryActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  public final void onClick(DialogInterface dialog, int which) {
    // Column 0 of the row's cursor is read as the record id, so the cursor must still sit at
    // position when the button is clicked.
    int id = ((Cursor)activity.listView.getItemAtPosition(position)).getInt(0);
    HistoryStore.delete(id);
    activity.loadHistory();
    AppGlobals.showMessage(R.string.record_deleted);
    activity.finishIfEmpty();
  }
}
