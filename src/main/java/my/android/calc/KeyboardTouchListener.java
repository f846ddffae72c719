/*
 * Watches touches on the keyboard scroller and moves it to one of two keyboard positions when the
 * finger lifts.
 */
package my.android.calc;

import android.view.MotionEvent;
import android.view.View;

import app.calc.AppGlobals;

/**
 * Touch listener of the keyboard scroller: without sliding a finger cannot scroll it; with
 * sliding, a release snaps it to the nearer keyboard.
 */
public final class KeyboardTouchListener implements View.OnTouchListener {
	public final MyScrollView scroller;

	public KeyboardTouchListener(MyScrollView scroller) {
		this.scroller = scroller;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!scroller.snapEnabled)
			return true;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (scroller.targetView != null) {
				// Clears the highlight of a key still shown as pressed when the finger lifts.
				scroller.targetView.setPressed(false);
				scroller.targetView = null;
			}
			int width = AppGlobals.keyboardHelper.displayWidth;
			// Picks keyboard 1 when less than half a screen is scrolled, otherwise 2. With a
			// display width of 1080 and a scroll of 500, it snaps to 1.
			AppGlobals.keyboardHelper.scrollKeyboard(scroller.getScrollX() < width / 2 ? 1 : 2, true);
			return true;
		}
		// Down and move events are not consumed, so the scroller handles the drag itself.
		return false;
	}
}
