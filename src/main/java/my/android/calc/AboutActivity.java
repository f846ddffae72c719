/*
 * Builds the about screen in code as a vertical column of buttons. Each button gets an
 * AboutClickListener with its index, so the order of the labels fixes which action each index
 * runs: 0 for the web site, 1 for feedback.
 */
package my.android.calc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import app.calc.AboutClickListener;
import my.android.procalc.R;

/** About screen: the web site and the feedback mail. */
public class AboutActivity extends Activity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int[] labels = {R.string.about_web, R.string.about_feedback};
		for (int i = 0; i < labels.length; i++) {
			Button button = new Button(this);
			button.setText(labels[i]);
			button.setOnClickListener(new AboutClickListener(this, i));
			layout.addView(button);
		}
		setContentView(layout);
	}
}
