package androidx.appcompat.app;

import android.view.View;
import android.widget.EditText;

/** Empties the comment field. */
public final class a_2 implements View.OnClickListener {
	public final int kind;
	public final EditText edit;

	public a_2(int kind, EditText edit) {
		this.kind = kind;
		this.edit = edit;
	}

	@Override
	public void onClick(View view) {
		edit.setText("");
	}
}
