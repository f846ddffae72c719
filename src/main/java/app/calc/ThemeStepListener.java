/*
 * Steps through theme items from the current index, which 0 going back and any other value
 * forward, wrapping at both ends; the chosen item's text becomes the pending theme and the
 * activity restarts.
 */
package app.calc;

import android.content.Intent;
import android.view.View;

import java.util.List;

import my.android.calc.MainActivity;

public final class ThemeStepListener implements android.view.View.OnClickListener {

  public final int which;
  public final MainActivity activity;
  public final int index;
  public final List items;

  /**
   * index is the current theme index and which the direction.
   */
  public ThemeStepListener(MainActivity activity, int index, List items, int which) {
    this.which = which;
    this.activity = activity;
    this.index = index;
    this.items = items;
  }

  public final void onClick(View view) {
    switch (which) {
        case 0:
	int newIndex = index - 1;
	// Below zero wraps to the last item, e.g. index 0 of 5 items goes to 4.
	if (newIndex < 0) {
		newIndex = items.size() - 1;
	}
	MainActivity.pendingTheme = items.get(newIndex).toString();
    Intent intent = activity.getIntent();
    activity.finish();
    activity.startActivity(intent);
    return;
    default:
	int nextIndex = index + 1;
	// Past the end wraps to 0, e.g. index 4 of 5 items goes to 0.
	if (nextIndex >= items.size()) {
		nextIndex = 0;
	}
	MainActivity.pendingTheme = items.get(nextIndex).toString();
    Intent nextIntent = activity.getIntent();
    activity.finish();
    activity.startActivity(nextIntent);
    return;
    
    }
  }
}
