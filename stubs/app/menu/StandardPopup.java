package app.menu;

import android.view.ViewTreeObserver;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public class StandardPopup {
	public ViewTreeObserver treeObserver;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
}
