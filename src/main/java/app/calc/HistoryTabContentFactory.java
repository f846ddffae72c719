package app.calc;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import my.android.calc.InfoActivity;
import my.android.procalc.R;

public final class HistoryTabContentFactory implements android.widget.TabHost.TabContentFactory {

  public HistoryTabContentFactory(InfoActivity infoactivity) {
    activity = infoactivity;
  }

  public final View createTabContent(String tag) {
    // Wrapped in a ScrollView so long tab text can scroll.
    ScrollView scrollview = new ScrollView(activity);
    TextView textview = new TextView(activity, null);
    // Unit 1 sizes the text in dp; color -1 is opaque white.
    textview.setTextSize(1, 16);
    textview.setTextColor(-1);
    textview.setPadding(20, 0, 20, 0);
    textview.setText(R.string.text_tab_history);
    scrollview.addView(textview);
    return scrollview;
  }
  public final InfoActivity activity;
}
