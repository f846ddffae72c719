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
   * Arguments arrive as (activity, index, list, which): i is the current theme index and i2 the
   * direction.
   */
  public ThemeStepListener(MainActivity mainactivity, int i, List list, int i2) {
    which = i2;
    activity = mainactivity;
    index = i;
    items = list;
  }

  public final void onClick(View view) {
    switch (which) {
        case 0:
    List<Object> list = items;
	// Steps back and wraps: with 3 themes, index 0 goes to 2.
	int newIndex = index - 1;
	if (newIndex < 0) {
		newIndex = list.size() - 1;
	}
	MainActivity.pendingTheme = list.get(newIndex).toString();
    Intent intent = activity.getIntent();
    activity.finish();
    activity.startActivity(intent);
    return;
    default:
    List<Object> list1 = items;
	int newIndex1 = index + 1;
	// Steps forward and wraps: with 3 themes, index 2 goes to 0. An empty list throws in either
	// direction.
	if (newIndex1 >= list1.size()) {
		newIndex1 = 0;
	}
	MainActivity.pendingTheme = list1.get(newIndex1).toString();
    Intent intent1 = activity.getIntent();
    activity.finish();
    activity.startActivity(intent1);
    return;
    
    }
  }
}
