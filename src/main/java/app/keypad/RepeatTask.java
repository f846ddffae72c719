/*
 * A Runnable that runs on AppGlobals.uiHandler and re-posts itself while target stays pressed.
 * Mode 0 deletes the last token every 500 ms, mode 1 calls moveCursor(true, false) every 50 ms,
 * and any other mode calls moveCursor(false, false) every 50 ms.
 */
package app.keypad;

import android.view.View;

import app.calc.AppGlobals;

// Repeats the key action while the view stays pressed
public final class RepeatTask implements Runnable {

	public final int mode;
	public final KeyboardController host;
	public final View target;
	
	public RepeatTask(KeyboardController host, View target, int mode) {
		this.mode = mode;
		this.host = host;
		this.target = target;
	}
	
	@Override
	public void run() {
		switch (mode) {
		case 0:
			if (target == null
				|| !target.isPressed()) {
				// Removing queued copies of this runnable ends the loop once the view is null or
				// released.
				AppGlobals.uiHandler.removeCallbacks(this);
				return;
			}
			host.input.deleteLastToken();
			AppGlobals.uiHandler.postDelayed(this, 500);
			break;
		case 1:
			if (target == null
			|| !target.isPressed()) {
				AppGlobals.uiHandler.removeCallbacks(this);
				return;
			}
			host.input.moveCursor(true, false);
			AppGlobals.uiHandler.postDelayed(this, 50);
			break;
		default:
			if (target == null
			|| !target.isPressed()) {
				AppGlobals.uiHandler.removeCallbacks(this);
				return;
			}
			host.input.moveCursor(false, false);
			AppGlobals.uiHandler.postDelayed(this, 50);
		}
	}
}
