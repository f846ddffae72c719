/*
 * Dialog click handler whose type picks the action. Type 0 adds a history entry from two strings,
 * and type 1 maps the clicked position through an id array to a main-activity menu action. Any
 * other type opens the store page of a component's package.
 */
package app.calc;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import my.android.calc.MainActivity;
import my.android.procalc.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {

// * * * * * *     Constructors
//{{
public DialogClickListener(MainActivity mainActivity, int[] modeIds) {
	// In this form, dataA holds the id array indexed by the clicked position and dataB the
	// activity.
	type = 1;
	dataB = mainActivity;
	dataA = modeIds;
}

public DialogClickListener(Comparable dataA, Object dataB, int type) {
	this.type = type;
	this.dataA = dataA;
	this.dataB = dataB;
}
//}}

// * * * * * *     Fields
//{{
public final int type;
public final Object dataA, dataB;
//}}

// * * * * * *     Methods
//{{
@Override public void onClick(DialogInterface dialog, int which) {
	// Choose type.
	switch (type) {
		case 0: {
			HistoryStore.add((String)dataA, (String)dataB);
			break;
		}
		case 1: {
			// Handle selected item.
			MainActivity mainActivity = (MainActivity)dataB;
			int[] modeIds = (int[])dataA;
			// which is the list position: with ids {a, b, c}, which 2 handles c. The dialog is
			// then dismissed explicitly.
			mainActivity.handleMenuItem(modeIds[which]);
			dialog.dismiss();
			break;
		}
		default: {
			// Open app page in market.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((ComponentName)dataA).getPackageName()));
				((MainActivity)dataB).startActivity(intent);
			} catch (Exception ex) {
				// A launch failure, such as no store app, shows the market error with vibration
				// instead of propagating.
				AppGlobals.showMessageAndVibrate(R.string.market_problem);
			}
			break;
		}
	}
}
//}}
}
