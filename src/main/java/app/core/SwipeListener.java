/*
 * Passes a swipe direction on to the object given at construction, which must be a
 * TabWithSwipeActivity or the cast fails.
 */
package app.core;

import my.android.calc.view.helper.TabWithSwipeActivity;

/** Turns a swipe into a tab change of the activity in view. */
public final class SwipeListener {
	public final int kind;
	public final Object view;

	public SwipeListener(int kind, Object view) {
		this.kind = kind;
		this.view = view;
	}

	public void onSwipe(int direction) {
		((TabWithSwipeActivity) view).onTabSwiped(direction);
	}
}
