package androidx.savedstate;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleObserver;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class Recreator implements LifecycleObserver {
	/**
	 * The owner is ignored here; the androidx Recreator keeps it, to restore recreated components
	 * on ON_CREATE.
	 */
	public Recreator(ComponentActivity owner) {
	}
}
