/*
 * Tests the info and about screens by building each activity with Robolectric from the intent it
 * would be started with, then reading later launches from its shadow instead of running them. The
 * info test starts from main-menu item 1002 and checks tab switching and swiping. It then builds a
 * second InfoActivity whose data is "email". The about test clicks the two buttons in the first
 * child of the content view.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import my.android.procalc.R;

/** Info and about screens. */
public class InfoTest extends CalcTestBase {
	/**
	 * Makes one horizontal gesture at y 100: a down at fromX, a move to the midpoint 20 ms later
	 * and an up at toX at 40 ms, all sharing down time t so they form one stroke. For example,
	 * swipe(info, 400, 50) passes 225 on the way and is expected to move one tab forward, while 50
	 * to 400 moves back.
	 */
	static void swipe(InfoActivity info, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void infoTabsSwipeAndFeedback() {
		activity.handleMenuItem(1002);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		info.tabHost.setCurrentTab(2);
		assertEquals(activity.getString(R.string.info_changes), info.tabHost.getCurrentTabTag());
		info.tabHost.setCurrentTab(0);
		assertEquals("file:///android_asset/html/help.html", InfoActivity.getHelpUrl("help.html"));
		swipe(info, 400, 50);
		assertEquals(1, info.tabHost.getCurrentTab());
		swipe(info, 50, 400);
		assertEquals(0, info.tabHost.getCurrentTab());
		InfoActivity mail = Robolectric.buildActivity(InfoActivity.class,
				new Intent(activity, InfoActivity.class).setData(Uri.parse("email"))).setup().get();
		// Data "email" is expected to finish the activity at once and start a chooser whose
		// EXTRA_INTENT is an ACTION_SENDTO intent.
		assertTrue(mail.isFinishing());
		Intent chooser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
	}

	@Test
	public void aboutOpensWebSiteAndMail() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertEquals(activity.getString(R.string.web), shadowOf(about).getNextStartedActivity().getDataString());
		buttons.getChildAt(1).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(about).getNextStartedActivity().getAction());
	}
}
