/*
 * Reacts to a view attaching to or detaching from its window, with which choosing the target's
 * type. On attach, cases 0 and 1 read root system-gesture insets: 0 pads a pane's bottom, 1 sets
 * the keyboard's quick-tap ignore flag. On detach, every value other than 0 and 1 removes a
 * popup's global layout listener and unregisters this listener.
 */
package app.calc;

import android.graphics.Insets;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import app.keypad.KeyboardController;
import app.menu.CascadingPopup;
import app.menu.StandardPopup;

public final class InsetsAttachListener implements android.view.View.OnAttachStateChangeListener {

  public final int which;

  /**
   * Cast per which: a View for 0, a KeyboardController for 1, a CascadingPopup for 2, a
   * StandardPopup otherwise.
   */
  public final Object target;

  public InsetsAttachListener(int which, Object target) {
    this.which = which;
    this.target = target;
  }

  @Override
  public final void onViewAttachedToWindow(View view) {
    switch (which) {
    case 0:
        // Lift the pane when gesture navigation takes the left edge
        View pane = (View) target;
        // Root insets can be null, in which case the padding stays unchanged.
        WindowInsets insets = view.getRootWindowInsets();
        if (insets != null)
        {
            Insets systemGestureInsets = insets.getInsets(WindowInsets.Type.systemGestures());
            if (systemGestureInsets != null && systemGestureInsets.left > 0)
            {
                // Only the bottom padding changes, to 25 raw pixels; other sides keep their
                // values.
                pane.setPadding(pane.getPaddingLeft(), pane.getPaddingTop(), pane.getPaddingRight(), 25);
            }
        }
        return;
        
    case 1:
        WindowInsets rootInsets = view.getRootWindowInsets();
        if (rootInsets != null)
        {
            Insets gestureInsets = rootInsets.getInsets(WindowInsets.Type.systemGestures());
            // The flag becomes true when the left edge has gesture insets and false when it has
            // none.
            if (gestureInsets != null)
            {
                ((KeyboardController) target).ignoreQuickTap = (gestureInsets.left > 0);
            }
        }
        return;

    default:
        return;
    }
  }

  @Override
  public final void onViewDetachedFromWindow(View view) {
    switch (which) {
    case 0:
    case 1:
        break;
     
    case 2: 
        {
            CascadingPopup cascadingPopup = (CascadingPopup) target;
            ViewTreeObserver treeObserver = cascadingPopup.treeObserver;
            if (treeObserver != null)
            {
                // A dead observer cannot be used, so the view's current observer replaces it
                // before the listener is removed.
                if (!treeObserver.isAlive())
                {
                    cascadingPopup.treeObserver = view.getViewTreeObserver();
                }
                cascadingPopup.treeObserver.removeGlobalOnLayoutListener(cascadingPopup.layoutListener);
            }
            // The listener unregisters itself so later attach or detach events no longer reach it.
            view.removeOnAttachStateChangeListener(this);
            break;
        }

    default:
        {
            StandardPopup standardPopup = (StandardPopup) target;
            ViewTreeObserver treeObserver = standardPopup.treeObserver;
            if (treeObserver != null)
            {
                if (!treeObserver.isAlive())
                {
                    standardPopup.treeObserver = view.getViewTreeObserver();
                }
                standardPopup.treeObserver.removeGlobalOnLayoutListener(standardPopup.layoutListener);
            }
            view.removeOnAttachStateChangeListener(this);
            return;
        }
    } 
  }
}
