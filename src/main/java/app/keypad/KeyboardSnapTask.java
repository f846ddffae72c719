/*
 * Scrolls the given scroller straight to the stored x position, with no animation, whenever it is
 * run.
 */
package app.keypad;

import android.widget.HorizontalScrollView;

/** Puts the keyboard scroller exactly on its target once a smooth scroll is over. */
public final class KeyboardSnapTask implements Runnable {
	public final HorizontalScrollView scroller;
	public final int x;

	public KeyboardSnapTask(HorizontalScrollView scroller, int x) {
		this.scroller = scroller;
		this.x = x;
	}

	@Override
	public void run() {
		scroller.scrollTo(x, 0);
	}
}
