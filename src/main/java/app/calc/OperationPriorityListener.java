/*
 * Handles a dialog click, with the action chosen by kind. Kind 0 replaces the current input with
 * the string held in target. Any other kind expects target to be a MainDialogClickListener, flags
 * a refresh and restarts that listener's activity.
 */
package app.calc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import my.android.calc.MainActivity;

public final class OperationPriorityListener implements DialogInterface.OnClickListener {
	
    public final Object target;
    public final int kind;
	
    public OperationPriorityListener(int kind, Object target) {
		this.kind = kind;
        this.target = target;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0:
				AppGlobals.displayHelper.clearInput();
				AppGlobals.displayHelper.insertToken((String) this.target);
				return;
			default:
				MainActivity.needsRefresh = true;
				Activity activity = ((MainDialogClickListener) this.target).activity;
				// The intent is read before finish so that the same activity can be relaunched
				// with its original intent.
				Intent intent = activity.getIntent();
				activity.finish();
				activity.startActivity(intent);
				return;
		}
	}	
}
