package androidx.emoji2.text;

import app.calc.AppGlobals;

/** Refreshes the memory field and the info panel. */
public final class o_2 implements Runnable {
	public final int kind;

	public o_2(int kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		if (AppGlobals.historyHelper != null)
			AppGlobals.historyHelper.refresh();
	}
}
