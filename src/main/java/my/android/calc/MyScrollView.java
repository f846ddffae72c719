/*
 * Horizontal scroll view that only declares public fields holding the gesture detector, tap time,
 * pending offset, touch, snap and lock state for code that drives it.
 */
package my.android.calc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView {
	public View targetView = null;
	public GestureDetector gestureDetector;
	public long lastTapTime = 0;
	public int pendingOffset = 0;
	public int touchState;
	public boolean snapEnabled = true;
	public boolean scrollLocked;
	public MotionEvent lastEvent;
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
