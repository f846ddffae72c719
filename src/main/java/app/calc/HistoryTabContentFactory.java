/*
 * Builds the history tab of the info screen: a scroll view holding white 16dp text from a string
 * resource.
 */
package app.calc;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import my.android.calc.InfoActivity;
import my.android.procalc.R;

public final class HistoryTabContentFactory implements android.widget.TabHost.TabContentFactory {

  public HistoryTabContentFactory(InfoActivity activity) {
    this.activity = activity;
  }

  public final View createTabContent(String tag) {
    ScrollView scrollView = new ScrollView(activity);
    TextView textView = new TextView(activity, null);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    textView.setTextColor(Color.WHITE);
    // Padding is 20 raw pixels on left and right, not density-scaled.
    textView.setPadding(20, 0, 20, 0);
    textView.setText(R.string.text_tab_history);
    scrollView.addView(textView);
    return scrollView;
  }
  /**
   * Context for creating both views.
   */
  public final InfoActivity activity;
}
