package app.calc;

import android.content.DialogInterface;

import my.android.procalc.R;

public final class HistoryEditListener implements DialogInterface.OnClickListener {

// * * * * * *     Fields
//{{
public final int position;
public final int actionType;
public final String expression;
public final ExpressionEditor editor;
//}}

// * * * * * *     Constructors
//{{
public HistoryEditListener(ExpressionEditor editor, String expression, int itemId, int actionType) {
	this.actionType = actionType;
	this.editor = editor;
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
			// If the field then reads exactly "00", it was empty, so the expression goes in bare;
			// otherwise it is wrapped in brackets.
			editor.insertValue("00");
			if (editor.expressionField.getText().toString().equals("00")) {
				editor.insertValue(expression);
			} else {
				editor.insertValue("(" + expression + ")");
			}
			// The row id marks the input as an edit of this history item; ids above 0 also show a
			// tip.
			ExpressionEditor.pendingHistoryId = position;
			// Show tip ?
			if (ExpressionEditor.pendingHistoryId > 0) {
				AppGlobals.showMessage(R.string.history_msg_edit_expression);
			}
			break;
		}
		default: {
			// Clear input and set expression clicked on.
			editor.clearInput();
			editor.insertValue(expression);
			ExpressionEditor.pendingHistoryId = position;
			// Show tip ?
			if (ExpressionEditor.pendingHistoryId > 0) {
				AppGlobals.showMessage(R.string.history_msg_edit_expression);
			}
			break;
		}
	}
}
//}}
}
