/*
 * Binds cursor columns of a history row to its views for a SimpleCursorAdapter. Returning true
 * means the view was set here; false leaves the adapter to apply its default binding, which short
 * expressions, results and comments rely on.
 */
package app.calc;

import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import my.android.calc.HistoryActivity;
import my.android.procalc.R;

public final class HistoryRowBinder implements SimpleCursorAdapter.ViewBinder { 

  public final HistoryActivity activity;

  /**
   * Context for the throwaway TextView used to derive the shared lock-icon tint.
   */
  public final HistoryActivity viewActivity;

  public HistoryRowBinder(HistoryActivity activity, HistoryActivity viewActivity) {
    this.activity = activity;
    this.viewActivity = viewActivity;
  }

  public boolean setViewValue(View view, Cursor cursor, int column) {
    int id;
    id = view.getId();
    // The updated column is shown as formatted date text.
    if (id == R.id.updated) {
      ((TextView)view).setText(HistoryActivity.formatDate(cursor.getString(column), true));
      return true;
    }
    if (id == R.id.expression || id == R.id.result)
    {
      // With the realtime result panel on, the row's result line is right-aligned; it is looked up
      // from the root and may be absent.
      if (view.getId() == R.id.result && activity.realtimeResultPanel)
      {
        LinearLayout resultLine = (LinearLayout)view.getRootView().findViewById(R.id.result_line);
        if (resultLine != null)
        {
          resultLine.setGravity(Gravity.END);
        }
      }
      // Results are cut shorter than expressions
      int shownLength;
      if (view.getId() == R.id.result)
      {
        shownLength = 75;
      } else
      {
        shownLength = 250;
      }
      // Text of up to shownLength + 5 characters stays whole; e.g. a 90-character result shows its
      // first 75 characters plus "...".
      if (cursor.getString(column).length() > shownLength + 5)
      {
        ((TextView)view).setText(cursor.getString(column).subSequence(0, shownLength) + "...");
        return true;
      }
      return false;
    }
    int visibility = View.GONE;
    if (id == R.id.locked)
    {
      // The lock flag is stored as text; only a 4-character value such as "true" shows the icon.
      if (cursor.getString(column).length() == 4)
      {
        visibility = View.VISIBLE;
      }
      view.setVisibility(visibility);
      // The tint is built once from the theme's default large-text color and cached in a static
      // field shared by every row.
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
        // Null comments are hidden; over 90 characters are cut to 85 plus "...", so a
        // 100-character comment shows 85.
        if (cursor.isNull(column))
        {
            view.setVisibility(visibility);
            return false;
        }
        if (cursor.getString(column).length() > 90)
        {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(cursor.getString(column).subSequence(0, 85) + "...");
            return true;
        }
        view.setVisibility(View.VISIBLE);
        return false;
    }
    return false;
}
}
