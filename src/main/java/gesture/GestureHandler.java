/*
 * Turns a fling into a swipe direction for the listener.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.SwipeListener;

/** Reports a horizontal fling to its listener: +1 for a fling to the left, -1 to the right. */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
	public SwipeListener listener;

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		// Ignores flings with no start event, no listener, more vertical than horizontal speed, or
		// less than 100 pixels of horizontal travel.
		if (start == null || listener == null || Math.abs(velocityX) <= Math.abs(velocityY)
				|| Math.abs(end.getX() - start.getX()) < 100)
			return false;
		// A negative x velocity means the finger moved left, which is reported as +1.
		listener.onSwipe(velocityX < 0 ? 1 : -1);
		return true;
	}
}
