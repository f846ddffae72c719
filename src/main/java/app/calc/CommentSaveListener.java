/*
 * When the dialog button is clicked, marks the record locked if requested, saves the input as its
 * comment, confirms with a message and reloads the history list.
 */
package app.calc;

import android.content.DialogInterface;
import android.widget.EditText;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class CommentSaveListener implements android.content.DialogInterface.OnClickListener {

  public final HistoryActivity activity;
  public final EditText input;
  public final boolean locked;
  public final int recordId;

  public CommentSaveListener(HistoryActivity activity, EditText input, boolean locked, int recordId) {
    this.activity = activity;
    this.input = input;
    this.locked = locked;
    this.recordId = recordId;
  }

  public final void onClick(DialogInterface dialog, int which) {
    String comment;
    String text = input.getText().toString();
    if (locked) {
      // The lock is written as the text "true", which the locked='true' filters used for bulk
      // deletion match.
      AppGlobals.getDatabase().execSQL("UPDATE history SET locked=? WHERE _id=?", new String[] { "true", String.valueOf(recordId) });
    }
    // Blank or whitespace-only input clears the comment by storing null; other input is stored
    // untrimmed.
    if (text.trim().length() == 0) {
      comment = null;
    } else {
      comment = text;
    }
    HistoryStore.update(recordId, "comment", comment);
    AppGlobals.showMessage(R.string.saved);
    activity.loadHistory();
  }
}
