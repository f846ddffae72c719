package app.calc;

import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

/**
 * Binds history list rows; returning true means this binder set the view, false lets the adapter
 * apply its default binding.
 */
public final class HistoryRowBinder implements SimpleCursorAdapter.ViewBinder { 

  public final HistoryActivity activity;

  public final HistoryActivity viewActivity;

  public HistoryRowBinder(HistoryActivity historyactivity, HistoryActivity historyactivity1) {
    activity = historyactivity;
    viewActivity = historyactivity1;
  }

  public boolean setViewValue(View view, Cursor cursor, int i) {
    int id;
    id = view.getId();
    if (id == R.id.updated) {
      ((TextView)view).setText(HistoryActivity.formatDate(cursor.getString(i), true));
      return true;
    }
    if (id == R.id.expression || id == R.id.result)
    {
      // With the realtime result panel on, the gravity of the whole result line changes, not just
      // this text view.
      if (view.getId() == R.id.result && activity.realtimeResultPanel)
      {
        LinearLayout linearlayout1 = (LinearLayout)view.getRootView().findViewById(R.id.result_line);
        if (linearlayout1 != null)
        {
          linearlayout1.setGravity(8388613);
        }
      }
      // Results are cut shorter than expressions
      int k;
      if (view.getId() == R.id.result)
      {
        k = 75;
      } else
      {
        k = 250;
      }
      // Text of up to k + 5 characters stays whole; e.g. a 90-character result shows its first 75
      // characters plus "...".
      if (cursor.getString(i).length() > k + 5)
      {
        ((TextView)view).setText((new StringBuilder()).append(cursor.getString(i).subSequence(0, k)).append("...").toString());
        return true;
      }
      return false;
    }
    int l = 8;
    if (id == R.id.locked)
    {
      // A value of length 4, as written for "true", shows the lock icon; any other length hides
      // it.
      if (cursor.getString(i).length() == 4)
      {
        l = 0;
      }
      view.setVisibility(l);
      // Built once and shared through the static field; it tints the icon with the default
      // large-text color.
      if (HistoryActivity.colorFilter == null)
      {
        TextView textview = new TextView(viewActivity);
        textview.setTextAppearance(viewActivity, android.R.style.TextAppearance_Large);
        HistoryActivity.colorFilter = new LightingColorFilter(0, textview.getTextColors().getDefaultColor());
      }
      ((ImageView)view).setColorFilter(HistoryActivity.colorFilter);
      return true;
    }
    if (id == R.id.comment)
    {
        if (cursor.isNull(i))
        {
            view.setVisibility(l);
            return false;
        }
        // Null comments are hidden; over 90 characters shows the first 85 plus "...".
        if (cursor.getString(i).length() > 90)
        {
            view.setVisibility(0);
            ((TextView) view).setText(cursor.getString(i).subSequence(0, 85) + "...");
            return true;
        }
        view.setVisibility(0);
        return false;
    }
    return false;
}
}
