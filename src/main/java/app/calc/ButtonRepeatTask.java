/*
 * Runnable for the UI handler with two jobs chosen by taskType. Type 0 applies a delayed selection
 * to the expression field, reusing remaining and delayMs as selection start and end. Type 1
 * toggles a button's pressed state a set number of times, reposting itself between toggles.
 */
package app.calc;

import my.android.calc.MyButton;

public final class ButtonRepeatTask implements Runnable {

// * * * * * *     Task Fields
//{{
public final int taskType;
public final Object target;
public final int delayMs;
public int remaining;
//}}

// * * * * * *     Constructors
//{{
public ButtonRepeatTask(ExpressionEditor editor, int position, int duration) {
	taskType = 0;
	target = editor;
	remaining = position;
	delayMs = duration;
}

public ButtonRepeatTask(MyButton target, int delayMs) {
	taskType = 1;
	this.target = target;
	this.delayMs = delayMs;
	// Starts at 0, so the caller must set remaining before posting; otherwise the first run only
	// releases the button.
	remaining = 0;
}
//}}

// * * * * * *     Task Methods
//{{
@Override public void run() {
	switch (taskType) {
		case 0: {
			// Select range.
			try {
				((ExpressionEditor)target).expressionField.setSelection(remaining, delayMs);
			} catch (Exception ex) {
			}
			break;
		}
		default: {
			// Long press interval.
			MyButton button = (MyButton)target;
			// Each run toggles and reposts after delayMs until remaining reaches 0, then leaves
			// the button unpressed. For example, remaining 4 gives four toggles and then a
			// release.
			if (remaining > 0) {
				remaining--;
				button.setPressed(!button.isPressed());
				// Run again.
				AppGlobals.uiHandler.postDelayed(this, delayMs);
			} else {
				button.setPressed(false);
			}
			break;
		}
	}
}
//}}
}
