package androidx.activity;

import android.app.Activity;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public class ComponentActivity extends Activity {
	public androidx.lifecycle.r_2 d;
}
