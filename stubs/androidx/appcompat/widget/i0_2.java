package androidx.appcompat.widget;

import android.graphics.Typeface;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public class i0_2 {
	public void b(Typeface typeface) {
	}
}
