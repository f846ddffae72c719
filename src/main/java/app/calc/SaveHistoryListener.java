/*
 * Confirmation handler that writes the edited expression and result back into an existing history
 * row, confirms with a toast, then clears the input.
 */
package app.calc;

import android.content.DialogInterface;

import my.android.procalc.R;

public final class SaveHistoryListener implements DialogInterface.OnClickListener {

// * * * * * *     Fields
//{{
public final int id;
public final String expression, result;
public final ExpressionEditor editor;
//}}

// * * * * * *     Constructors
//{{
public SaveHistoryListener(ExpressionEditor editor, int itemId, String expression, String result) {
	this.editor = editor;
	id = itemId;
	this.expression = expression;
	this.result = result;
}
//}}

// * * * * * *     Methods
//{{
@Override public void onClick(DialogInterface dialog, int which) {
	// Save to DB.
	HistoryStore.update(id, "expression", expression);
	// One update per column, both for the same row id.
	HistoryStore.update(id, "result", result);
	AppGlobals.showMessage(R.string.saved);
	// Clear input.
	editor.clearInput();
}
//}}
}
