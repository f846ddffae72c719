/*
 * Clears the comment field it is built with on every click of the view it listens to.
 */
package app.calc;

import android.view.View;
import android.widget.EditText;

/** Empties the comment field. */
public final class ClearTextListener implements View.OnClickListener {
	public final EditText edit;

	public ClearTextListener(EditText edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View view) {
		edit.setText("");
	}
}
