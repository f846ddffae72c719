/*
 * Runnable for the UI thread whose type picks one of several small jobs. These are: padding a
 * settings list view, blinking a tutorial button, passing a token to recreation callbacks,
 * unregistering those callbacks, stopping an activity through reflection, applying a loaded
 * typeface, or handing a value to a ValueConsumer. The two constructors differ only in argument
 * order. target and value are cast per type, so the objects passed must match the type used.
 */
package app.calc;

import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import app.compat.RecreateCallbacks;
import app.compat.RecreateHelper;
import app.core.SwipeListener;
import androidx.appcompat.widget.i0_2;
import app.keypad.KeyboardController;
import app.util.ValueConsumer;

import java.lang.reflect.Method;

import my.android.calc.MyButton;
import my.android.calc.SettingsActivity;
import my.android.procalc.R;

public final class UiTask implements Runnable {

// * * * * * *     Constructors
//{{
public UiTask(Object target, int type, Object value) {
	this.type = type;
	this.target = target;
	this.value = value;
}

public UiTask(Object value, View target, int type) {
	this.type = type;
	this.value = value;
	this.target = target;
}
//}}

// * * * * * *     Fields
//{{
public final int type;
public final Object target, value;
//}}

// * * * * * *     Methods
//{{
@Override public void run() {
	// Get update type.
	switch (type) {
		case 0: {
			// Pad the view below status and action bars when the list fills the screen.
			View theRootView = (View)target;
			DisplayMetrics metrics = new DisplayMetrics();
			SettingsActivity parent = (SettingsActivity)value;
			parent.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			// The list counts as full-screen when its height equals the real display height,
			// system bars included.
			int footerTop = metrics.heightPixels;
			// Bottom padding is a fixed 50 pixels.
			int footerBottom = 50;
			if (parent.getListView().getHeight() == footerTop) {
				// Get top padding.
				int statusBarHeight = 0;
				// The status bar height comes from the platform dimension resource, or 0 if that
				// resource is absent.
				int resourceId = parent.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = parent.getResources().getDimensionPixelSize(resourceId);
				}
				// Get ACTION_BAR height.
				int actionBarSize = 0;
				TypedValue typedValue = new TypedValue();
				if (parent.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
					actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, parent.getResources().getDisplayMetrics());
				}
				// Top padding is action bar plus status bar, for example 56 + 24 = 80 px.
				actionBarSize += statusBarHeight;
				// Set view constraints.
				theRootView.setPadding(theRootView.getPaddingLeft(), actionBarSize, theRootView.getPaddingRight(), footerBottom);
			}
			break;
		}
		case 1: {
			// Blink button until the keyboard is scrolled.
			MyButton button = (MyButton)target;
			KeyboardController instance = (KeyboardController)value;
			// While the keyboard scroller is still at x 0, each run toggles the button and reposts
			// after 500 ms. Once it has scrolled, the task shows the finishing tip, releases the
			// button and removes pending reposts.
			if (instance.mainActivity.findViewById(R.id.keyboard_scroller).getScrollX() == 0) {
				button.setPressed(!button.isPressed());
				// Run again.
				AppGlobals.uiHandler.postDelayed(this, 500);
			} else {
				// Final tutorial.
				AppGlobals.showMessage(R.string.tutorial_second_keyboard_button_finish);
				button.setPressed(false);
				// Stop this task.
				AppGlobals.uiHandler.removeCallbacks(this);
			}
			break;
		}
		case 2: {
			// Store value in callbacks.
			((RecreateCallbacks)target).token = value;
			break;
		}
		case 3: {
			// Unregister lifecycle callbacks.
			((Application)target).unregisterActivityLifecycleCallbacks((RecreateCallbacks)value);
			break;
		}
		case 4: {
			// Stop activity through reflection.
			try {
				// Prefers the variant that takes a reason string, and falls back to the
				// three-argument method when that variant is null.
				Method performStop = RecreateHelper.performStopWithReason;
				if (performStop != null) {
					performStop.invoke(target, value, false, "AppCompat recreation");
				} else {
					RecreateHelper.performStop.invoke(target, value, false);
				}
			} catch (RuntimeException throwable) {
				// Rethrow only the "Unable to stop" error.
				if ((throwable.getClass() == RuntimeException.class) &&
						(throwable.getMessage() != null) &&
						(throwable.getMessage().startsWith("Unable to stop"))) {
					// Only this error propagates. Any other RuntimeException is dropped silently,
					// and other throwables, such as reflection failures, are logged below.
					throw throwable;
				}
			} catch (Throwable throwable) {
				Log.e("ActivityRecreator", "Exception while invoking performStopActivity", throwable);
			}
			break;
		}
		case 5: {
			// Apply loaded typeface.
			SwipeListener listener = (SwipeListener)target;
			Typeface typeface = (Typeface)value;
			i0_2 fontView;
			// Applies only when the listener's view is set; the view is cast to i0_2 and the
			// typeface passed to its b method.
			if ((fontView = (i0_2)listener.view) != null) {
				fontView.b(typeface);
			}
			break;
		}
		default: {
			// Pass value to consumer.
			((ValueConsumer)target).accept(value);
			break;
		}
	}
}
//}}
}
