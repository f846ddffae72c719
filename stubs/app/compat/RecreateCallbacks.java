package app.compat;

import android.app.Application;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public abstract class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
	public Object token;
}
