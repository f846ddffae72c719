package androidx.lifecycle;

public final class g0_2 {
	public static boolean d(Object object) {
		return object != null;
	}
}
