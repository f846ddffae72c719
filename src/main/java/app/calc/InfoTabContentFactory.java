/*
 * Creates the help and FAQ tabs of the info screen as web views: mode 0 loads help.html, any other
 * mode loads faq.html, each on the given background with a vertical fading edge.
 */
package app.calc;

import android.view.View;
import android.webkit.WebView;

import my.android.calc.InfoActivity;

public final class InfoTabContentFactory implements android.widget.TabHost.TabContentFactory {

  public final int mode;
  public final InfoActivity activity;
  public final int backgroundColor;

  public InfoTabContentFactory(InfoActivity activity, int backgroundColor, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.backgroundColor = backgroundColor;
  }

  public final View createTabContent(String tag) {
    switch(mode) {
        case 0:
        WebView webview = new WebView(activity);
        webview.loadUrl(InfoActivity.getHelpUrl("help.html"));
        webview.setBackgroundColor(backgroundColor);
        webview.setVerticalFadingEdgeEnabled(true);
        return webview;
        
        default:
    WebView faqView = new WebView(activity);
    faqView.loadUrl(InfoActivity.getHelpUrl("faq.html"));
    faqView.setBackgroundColor(backgroundColor);
    faqView.setVerticalFadingEdgeEnabled(true);
    // Only the FAQ view enables JavaScript; the help view keeps the WebView default.
    faqView.getSettings().setJavaScriptEnabled(true);
    return faqView;
    }
  }
}
