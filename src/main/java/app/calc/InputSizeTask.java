/*
 * Posted once the main screen is laid out, so the input text is sized against real view sizes.
 */
package app.calc;

import my.android.calc.MainActivity;

/** Sizes the input text once the main screen is laid out. */
public final class InputSizeTask implements Runnable {
	public final MainActivity activity;

	public InputSizeTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputController.autoSizeText(true);
	}
}
