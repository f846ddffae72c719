/*
 * Routes popup-menu item clicks to the history activity's context-menu handler, so both menus
 * share one set of actions and its return value.
 */
package app.calc;

import android.view.MenuItem;

import my.android.calc.HistoryActivity;

public final class HistoryMenuItemListener implements android.widget.PopupMenu.OnMenuItemClickListener {

  public final HistoryActivity activity;

  public HistoryMenuItemListener(HistoryActivity activity) {
    this.activity = activity;
  }

  public final boolean onMenuItemClick(MenuItem item) {
    return activity.onContextItemSelected(item);
  }
}
