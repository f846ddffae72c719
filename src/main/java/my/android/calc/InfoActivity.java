/*
 * Shows help, FAQ and change-list pages as three swipeable tabs and resolves localized help asset
 * URLs. A data string of "email" sends a feedback mail and finishes before any tab is built. A
 * data string of "changelog" opens the third tab instead of the one remembered in the static
 * savedTab. onPause updates savedTab, so the last tab is reopened while the process lives.
 */
package my.android.calc;

import app.core.AppSettings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.calc.AppGlobals;
import app.calc.InfoTabContentFactory;
import app.calc.HistoryTabContentFactory;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import my.android.calc.view.helper.TabWithSwipeActivity;
import my.android.procalc.R;

public class InfoActivity extends TabWithSwipeActivity {
	public TabHost tabHost;

	public static int savedTab;
	/**
	 * Picks the most specific asset folder holding the file: "html-<language>-r<country>", then
	 * "html-<language>", then plain "html". For language "de" and country "AT" it tries
	 * html-de-rAT, then html-de. Needs AppGlobals.mainActivity to be set, since it reads the
	 * assets through it.
	 */
	public static String getHelpUrl(final String fileName) {
		final String country = Locale.getDefault().getCountry();
		String result = "html-" + Locale.getDefault().getLanguage() + "-r" + (country == null ? "" : country);
		final AssetManager assetManager = AppGlobals.mainActivity.getResources().getAssets();
		try {
			// Opening and closing the file only tests that it exists; an IOException moves to the
			// next fallback.
			assetManager.open(result + "/" + fileName).close();
		} catch(IOException ex1) {
			result = "html-" + Locale.getDefault().getLanguage();
			try {
				assetManager.open(result + "/" + fileName).close();
			} catch(IOException ex2) {
				// English (default)
				result = "html";
			}
		}
		return "file:///android_asset/" + result + "/" + fileName;
	}

	public static void addInfoTab(final TabHost tabHost, final String name, final TabHost.TabContentFactory contentFactory) {
		final View child = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab, null);
		((TextView) child.findViewById(R.id.tabText)).setText(name);
		tabHost.addTab(tabHost.newTabSpec(name)
				.setIndicator(child)
				.setContent(contentFactory));
	}



	/** Called when the activity is first created. */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);
	
		setTitle(R.string.mainactivity_label);

		if(getIntent().getDataString() != null && getIntent().getDataString().equals("email")) {
			AppGlobals.sendFeedbackMail(this); finish(); return;
		}

		tabHost = getTabHost();
		final TabWidget tabWidget = tabHost.getTabWidget();
		if(tabWidget != null) {
			tabWidget.setPadding(0, 0, 0, 0);
			tabWidget.setClipToPadding(false);
		}

		final int bgcolor = getResources().getColor(R.color.theme_dark_tab_content_bg);
		tabHost.setBackgroundColor(bgcolor);

		addInfoTab(tabHost, AppGlobals.getString(R.string.info_help),
					new InfoTabContentFactory(this, bgcolor, 0));
		addInfoTab(tabHost, AppGlobals.getString(R.string.info_faq),
					new InfoTabContentFactory(this, bgcolor, 1));
		addInfoTab(tabHost, AppGlobals.getString(R.string.info_changes),
					new HistoryTabContentFactory(this));

		tabHost.setCurrentTab(savedTab);
		if(getIntent().getDataString() != null && getIntent().getDataString().equals("changelog")) {
			tabHost.setCurrentTab(2);
		}
	}

	@Override
	public final void onPause() {
		savedTab = tabHost.getCurrentTab();
		AppSettings.skipAutoClean = true;
		super.onPause();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == android.R.id.home) finish();
		// Always returns false, including after Up finishes the activity.
		return false;
	}

	@Override
	public final void onTabSwiped(final int offset) {
		final int currentTab = tabHost.getCurrentTab() + offset;
		// Valid indexes are 0 to 2, one for each of the three tabs.
		if(currentTab < 0 || currentTab > 2) return;
		tabHost.setCurrentTab(currentTab);
	}
}
