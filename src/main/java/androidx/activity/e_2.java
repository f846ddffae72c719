package androidx.activity;

import my.android.calc.MainActivity;

/** Sizes the input text once the main screen is laid out. */
public final class e_2 implements Runnable {
	public final int kind;
	public final MainActivity activity;

	public e_2(int kind, MainActivity activity) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.inputController.autoSizeText(true);
	}
}
