package app.compat;

import java.lang.reflect.Method;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public final class RecreateHelper {
	public static Method performStopWithReason, performStop;
}
