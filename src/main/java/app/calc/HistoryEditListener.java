package app.calc;

import android.content.DialogInterface;

import my.android.procalc.R;

public final class HistoryEditListener implements DialogInterface.OnClickListener {

// * * * * * *     Fields
//{{
public final int position;
public final int actionType;
public final String expression;
public final ExpressionEditor helper;
//}}

// * * * * * *     Constructors
//{{
public HistoryEditListener(ExpressionEditor mainActivity, String expression, int itemId, int actionType) {
	this.actionType = actionType;
	helper = mainActivity;
	this.expression = expression;
	position = itemId;
}
//}}

// * * * * * *     Methods
//{{
@Override public void onClick(DialogInterface dialog, int which) {
	// Action?
	switch (actionType) {
		case 0: {
			// Add brackets.
			ExpressionEditor exprHelper = helper;
			// If the field then reads exactly "00", it was empty, so the expression goes in bare;
			// otherwise it is wrapped in brackets.
			exprHelper.insertValue("00");
			if (exprHelper.expressionField.getText().toString().equals("00")) {
				exprHelper.insertValue(expression);
			} else {
				exprHelper.insertValue("(" + expression + ")");
			}
			// The row id marks the input as an edit of this history item; ids above 0 also show a
			// tip.
			ExpressionEditor.pendingHistoryId = position;
			// Show tip ?
			int hId = ExpressionEditor.pendingHistoryId;
			if (hId > 0) {
				AppGlobals.showMessage(R.string.history_msg_edit_expression);
			}
			break;
		}
		default: {
			// Clear input and set expression clicked on.
			ExpressionEditor exprHelper = helper;
			exprHelper.clearInput();
			exprHelper.insertValue(expression);
			ExpressionEditor.pendingHistoryId = position;
			// Show tip ?
			int hId = ExpressionEditor.pendingHistoryId;
			if (hId > 0) {
				AppGlobals.showMessage(R.string.history_msg_edit_expression);
			}
			break;
		}
	}
}
//}}
}
