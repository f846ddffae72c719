package androidx.lifecycle;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public abstract class ViewModel {
	protected void onCleared() {
	}
}
