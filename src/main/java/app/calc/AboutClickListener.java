/*
 * Click handler for the about screen, where the index given at construction picks the action.
 * Index 0 opens the web site from a string resource, and any other value starts the feedback mail
 * chooser.
 */
package app.calc;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import my.android.calc.AboutActivity;
import my.android.procalc.R;

public final class AboutClickListener implements View.OnClickListener {

// * * * * * *     Constructors
//{{
public AboutClickListener(AboutActivity aboutActivity, int id) {
	index = id;
	activity = aboutActivity;
}
//}}

// * * * * * *     Fields
//{{
public final int index;
public final AboutActivity activity;
//}}

// * * * * * *     Methods
//{{
private static void openWebSite(AboutActivity aboutActivity) {
	// Any failure, such as no app able to open the link, is swallowed, so the click then does
	// nothing.
	try {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppGlobals.getString(R.string.web)));
		aboutActivity.startActivity(intent);
	} catch (Exception ex) {
	}
}

@Override public void onClick(View view) {
	// Handle event.
	switch (index) {
		case 0: {
			// Open  web site.
			openWebSite(activity);
			break;
		}
		default: {
			// Open e-mail.
			AppGlobals.sendFeedbackMail(activity);
			break;
		}
	}
}
//}}
}
