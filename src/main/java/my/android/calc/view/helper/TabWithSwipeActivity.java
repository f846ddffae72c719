/*
 * Abstract tab activity that passes every touch to a gesture detector before normal dispatch. An
 * event the detector consumes is turned into ACTION_CANCEL so child views abandon it. onCreate
 * creates the detector with a swipe listener. When no main activity exists, it instead finishes,
 * starts MainActivity and leaves the detector unset. Subclasses handle swipes through onTabSwiped.
 */
package my.android.calc.view.helper;

import app.core.SwipeListener;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.calc.AppGlobals;

import gesture.GestureHandler;

import my.android.calc.MainActivity;

public abstract class TabWithSwipeActivity extends TabActivity {
	public GestureDetector gestureDetector;
	
	@Override public final boolean dispatchTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (AppGlobals.mainActivity == null) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
			return;
        }
        setRequestedOrientation(MainActivity.screenOrientation);
	
		GestureHandler gestureDetector = new GestureHandler();
        this.gestureDetector = new GestureDetector(gestureDetector);
        gestureDetector.listener = new SwipeListener(14, this);
	}

	public abstract void onTabSwiped(int direction);
}
