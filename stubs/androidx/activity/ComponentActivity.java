package androidx.activity;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public abstract class ComponentActivity extends Activity implements LifecycleOwner {
}
