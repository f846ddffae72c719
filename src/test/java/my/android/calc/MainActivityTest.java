/*
 * Starts the main activity as a first run and expects the licence consent to be stored, dialogs 17
 * and 0 to be showing, and keys b030, b043, b031, b044 to leave 3 in the input.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import app.calc.AppGlobals;
import my.android.procalc.R;

public class MainActivityTest extends CalcTestBase {
	@Test
	public void firstStartAcceptsLicenceShowsDialogsAndCalculates() {
		assertTrue(AppGlobals.sharedPrefs.contains("license_consent"));
		assertTrue(shadowOf(activity).getDialogById(17).isShowing());
		assertTrue(shadowOf(activity).getDialogById(0).isShowing());
		press(R.id.b030, R.id.b043, R.id.b031, R.id.b044);
		assertEquals("3", input());
	}
}
