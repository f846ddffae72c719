package androidx.savedstate;

import androidx.activity.ComponentActivity;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class Recreator {
	public Recreator(ComponentActivity owner) {
	}
}
