/*
 * Hosts the two history lists as swipeable tabs. Each tab is a HistoryActivity started with the
 * same "hash" map extra and an action of "history" or "locked". The map is seeded with "refresh",
 * "res" and "edit" before the tabs start, because HistoryActivity unboxes "refresh" when it loads;
 * the map is also set as this activity's result. Options menu calls go to
 * HistoryActivity.instances at the current tab index, which matches because tab 0 is the unlocked
 * list and tab 1 the locked one. The selected tab is saved in private preferences on pause and
 * restored on create.
 */
package my.android.calc;

import app.core.AppSettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.calc.AppGlobals;

import java.util.HashMap;
import java.util.Objects;

import my.android.calc.view.helper.TabWithSwipeActivity;
import my.android.procalc.R;

public class HistoryParentActivity extends TabWithSwipeActivity {
	public final HashMap sharedState = new HashMap();

	public TabHost tabHost;

	static public void addHistoryTab(final TabHost tabHost, final String name, final Intent intent) {
		final View child = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab, null);
		((TextView) child.findViewById(R.id.tabText)).setText(name);

		tabHost.addTab(tabHost.newTabSpec(name)
				.setIndicator(child)
				.setContent(intent));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mainActivity is not alive
		if(AppGlobals.mainActivity == null) {
			finish();
			return;
		}
		Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);

		sharedState.put("refresh", 0);
		sharedState.put("res", "");
		sharedState.put("edit", 0);
		final Resources resources = getResources();

		tabHost = getTabHost();
		final TabWidget tabWidget = tabHost.getTabWidget();
		if(tabWidget != null) {
			tabWidget.setPadding(0, 0, 0, 0);
			tabWidget.setClipToPadding(false);
		}
		
		tabHost.setKeepScreenOn(MainActivity.keepScreenOn);
		tabHost.setBackgroundColor(resources.getColor(R.color.theme_dark_tab_content_bg));

		final Intent historyIntent = new Intent(this, HistoryActivity.class);
		historyIntent.setAction("history");
		historyIntent.putExtra("hash", sharedState);
		addHistoryTab(tabHost, AppGlobals.getString(R.string.history_tab_history), historyIntent);

		final Intent lockedIntent = new Intent(this, HistoryActivity.class);
		lockedIntent.setAction("locked");
		lockedIntent.putExtra("hash", sharedState);
		addHistoryTab(tabHost, AppGlobals.getString(R.string.history_tab_locked), lockedIntent);

		final int savedTab = getPreferences(MODE_PRIVATE).getInt("current_history_tab", 0);
		// A stored index outside 0 to 1 falls back to the first tab.
		tabHost.setCurrentTab(savedTab >= 0 && savedTab <= 1 ? savedTab : 0);

		setResult(Activity.RESULT_OK, new Intent().putExtra("hash", sharedState));
	}
	
	@Override
	public final void onPause() {
		super.onPause();

		AppSettings.skipAutoClean = true;

		final SharedPreferences.Editor dataEditor = getPreferences(MODE_PRIVATE).edit();
		dataEditor.putInt("current_history_tab", tabHost.getCurrentTab());
		dataEditor.commit();
	}

	@Override
	public final void onChildTitleChanged(final Activity childActivity, final CharSequence title) {
	    // The child lists set titles with their record count; these become the window title.
	    setTitle(title);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		HistoryActivity.instances[tabHost.getCurrentTab()].onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		HistoryActivity.instances[tabHost.getCurrentTab()].onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			// Up finishes the activity and reports the item as unhandled.
			return false;
		}
		return HistoryActivity.instances[tabHost.getCurrentTab()].onOptionsItemSelected(item);
	}

	@Override
	public final void onTabSwiped(final int offset) {
		final int currentTab = tabHost.getCurrentTab() + offset;
		// An offset that would move outside the two tabs is ignored.
		if(currentTab < 0 || currentTab > 1) return;
		tabHost.setCurrentTab(currentTab);
	}
}
