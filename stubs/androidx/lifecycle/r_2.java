package androidx.lifecycle;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public class r_2 {
	public k_2 b;

	public void a(Object observer) {
	}
}
