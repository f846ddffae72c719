package app.calc;

import android.view.View;
import android.webkit.WebView;

import my.android.calc.InfoActivity;

public final class InfoTabContentFactory implements android.widget.TabHost.TabContentFactory {

  public final int mode;
  public final InfoActivity activity;
  public final int backgroundColor;

  /**
   * Arguments arrive as (activity, color, mode), so i is the background color and j the mode.
   */
  public InfoTabContentFactory(InfoActivity infoactivity, int i, int j) {
    mode = j;
    activity = infoactivity;
    backgroundColor = i;
  }

  public final View createTabContent(String s) {
    // Mode 0 shows the help page; every other mode shows the FAQ page with JavaScript enabled.
    switch(mode) {
        case 0:
        WebView webview = new WebView(activity);
        webview.loadUrl(InfoActivity.getHelpUrl("help.html"));
        webview.setBackgroundColor(backgroundColor);
        webview.setVerticalFadingEdgeEnabled(true);
        return webview;
        
        default:
    WebView webview1 = new WebView(activity);
    webview1.loadUrl(InfoActivity.getHelpUrl("faq.html"));
    webview1.setBackgroundColor(backgroundColor);
    webview1.setVerticalFadingEdgeEnabled(true);
    webview1.getSettings().setJavaScriptEnabled(true);
    return webview1;
    }
  }
}
