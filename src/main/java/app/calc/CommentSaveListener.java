package app.calc;

import android.content.DialogInterface;
import android.graphics.LightingColorFilter;
import android.widget.EditText;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class CommentSaveListener implements android.content.DialogInterface.OnClickListener {

  public final HistoryActivity activity;
  public final EditText input;
  public final boolean locked;
  public final int recordId;

  public CommentSaveListener(HistoryActivity historyactivity, EditText edittext, boolean flag, int i) {
    activity = historyactivity;
    input = edittext;
    locked = flag;
    recordId = i;
  }

  public final void onClick(DialogInterface dialoginterface, int i) {
    String s;
    String s1 = input.getText().toString();
    // Locking is written before the comment, for the same record id.
    if (locked) {
      AppGlobals.getDatabase().execSQL("UPDATE history SET locked=? WHERE _id=?", new String[] { "true", String.valueOf(recordId) });
    }
    // Blank or whitespace-only input is saved as null, which the row binder hides; other text is
    // kept untrimmed.
    if (s1.trim().length() == 0) {
      s = null;
    } else {
      s = s1;
    }
    HistoryStore.update(recordId, "comment", s);
    AppGlobals.showMessage(R.string.saved);
    HistoryActivity historyactivity = activity;
    LightingColorFilter lightingcolorfilter = HistoryActivity.colorFilter;
    historyactivity.loadHistory();
  }
}
