/*
 * Serves two uses depending on constructor. The no-argument form wraps the main activity's memory
 * field, keeps the stored BigDecimal in value, and refresh shows it formatted when attached or
 * hides it, then updates the info pane. The ComponentActivity form keeps a SavedStateController in
 * value, and attach registers recreation and start/stop observers on the activity's lifecycle.
 */
package app.calc;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;

import java.math.BigDecimal;

import app.savedstate.SavedStateController;
import app.savedstate.StartStopObserver;
import my.android.procalc.R;

final public class MemoryView
{

  public MemoryView()
  {
    memoryField = (EditText)AppGlobals.mainActivity.findViewById(R.id.mem);
    refresh();
  }

  public void attach()
  {
    ComponentActivity activity = (ComponentActivity) memoryField;
    Lifecycle lifecycle = activity.getLifecycle();
    // attach must run while the lifecycle is still INITIALIZED; any later state throws.
    if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED)
    {
      throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    } else
    {
      lifecycle.addObserver(new Recreator(activity));
      SavedStateController controller = (SavedStateController) value;
      controller.getClass();
      // attached is set only after the observer is added, so a second attach throws.
      if (controller.attached)
        throw new IllegalStateException("SavedStateRegistry was already attached.");
      lifecycle.addObserver(new StartStopObserver(controller));
      controller.attached = true;
      attached = true;
    }
  }

  public String formatValue(boolean shouldFormat)
  {
    String s;
    try
    {
        s = AppGlobals.currentMode.format((BigDecimal) value, false, false);
        if (shouldFormat)
        {
              s = ExpressionEditor.formatDigits(s);
        }
    }
    catch (MessageException e)
    {
        // A formatting failure yields an empty string instead of propagating.
        return "";
    }
      return s;
  }

  public void setValue(BigDecimal value)
  {
    // Refreshes at once, so a null value hides the field.
    this.value = value;
    refresh();
  }

  public void refresh()
  {
      EditText editText = (EditText) memoryField;
    if (value != null && attached)
    {
      editText.setText(formatValue(true));
      editText.setVisibility(View.VISIBLE);
    } else
    {
      editText.setVisibility(View.GONE);
    }
    AppGlobals.infoPanel.updateDisplay();
  }

  public MemoryView(ComponentActivity componentActivity)
  {
    memoryField = componentActivity;
    value = new SavedStateController();
  }

  public boolean attached;
  public Object value;
  public final KeyEvent.Callback memoryField;
}
