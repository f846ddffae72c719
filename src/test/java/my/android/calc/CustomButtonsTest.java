/*
 * Shows that a key pair chosen for the customizable keys is there after the restart.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

import my.android.procalc.R;

/** Dialog 16 puts the chosen pair of keys on the primary keyboard. */
public class CustomButtonsTest extends CalcTestBase {
	@Test
	public void chosenPairTakesTheCustomizableKeys() {
		// Pressing b014 on a fresh install opens dialog 16, where item 4 is the pair sin and cos.
		press(R.id.b014);
		choose((AlertDialog) shadowOf(activity).getDialogById(16), 4);
		restart();
		// After the restart, b014 and b024 carry the chosen pair, and b014 now types "sin(".
		assertEquals(R.array.feat_sin, ((MyButton) activity.findViewById(R.id.b014)).key.labelRes);
		assertEquals(R.array.feat_cos, ((MyButton) activity.findViewById(R.id.b024)).key.labelRes);
		press(R.id.b014);
		assertEquals("sin(", input());
	}
}
