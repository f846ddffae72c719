/*
 * Covers programmer mode in two ways. Through the UI, it switches with menu item 1001 plus a
 * restart and checks labels, conversions and the rejected inverse key. Directly, it sets the
 * static mode, word size and radix state and parses expressions with AppSettings.parseDecimal. The
 * direct test shares static state with the rest of the suite, so it sets the word size back to 32
 * at its end.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.calc.AppGlobals;
import app.calc.MessageException;
import app.calc.RadixMode;
import app.core.AppSettings;
import app.engine.BitwiseEngine;
import my.android.procalc.R;

/** Programmer mode through the main menu and its keys. */
public class RadixModeTest extends CalcTestBase {
	void switchMode() {
		activity.handleMenuItem(1001);
		restart();
	}

	String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void programmerModeCalculatesConvertsAndSwaps() {
		// An 8-bit word size is stored before the switch, and the info pane is expected to show it
		// as 8b.
		AppGlobals.sharedPrefs.edit().putString("radix_num_size", "8").commit();
		switchMode();
		assertEquals("HEX", label(R.id.input_label));
		assertEquals("B I N", label(R.id.res_disp));
		assertEquals("8b", label(R.id.infopane_unit));
		press(R.id.b030, R.id.b013, R.id.b024, R.id.b030, R.id.b044);
		assertEquals("20", input());
		// Hex 20 is 32, which in binary is 100000, grouped by four from the right as 10,0000.
		assertEquals("10,0000", result());
		longPress(R.id.b002);
		assertEquals("20", result());
		press(R.id.b002);
		clickItem((AlertDialog) shadowOf(activity).getDialogById(4), 3);
		// After item 3 is picked in dialog 4, which b002 opened, a long press on b001 is expected
		// to swap the labels: binary input and hex result.
		longPress(R.id.b001);
		assertEquals("B I N", label(R.id.input_label));
		assertEquals("HEX", label(R.id.res_disp));
		// convert confirms the latest dialog, so the input is rewritten in the new radix: hex 20
		// becomes 10,0000, and after item 1 of dialog 3 it is back to 20.
		convert();
		assertEquals("10,0000", input());
		press(R.id.b001);
		clickItem((AlertDialog) shadowOf(activity).getDialogById(3), 1);
		convert();
		assertEquals("20", input());
		// b110 is expected to turn 20 into 21; with b003 pressed first, the same key is refused
		// with the inv_not_accepted toast.
		press(R.id.b110);
		assertEquals("21", input());
		press(R.id.b003, R.id.b110);
		assertEquals(activity.getString(R.string.inv_not_accepted), ShadowToast.getTextOfLatestToast());
		press(R.id.b030, R.id.b013);
		switchMode();
		assertEquals("31", input());
	}

	void convert() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}


	@Test
	public void bitwiseRulesAtWordSize8() throws MessageException {
		AppGlobals.currentMode = AppSettings.activeMode = AppGlobals.modes[1];
		BitwiseEngine.wordSize = 8;
		RadixMode.radixState.radixIndex = 2;
		// radixIndex 2 reads hex, as C and A show: C&A is 12&10 = 8 and C|3 is 15. # is exclusive
		// or (6#3 = 5), and 7/2 drops the fraction to give 3.
		assertEquals(new BigDecimal(8), AppSettings.parseDecimal("C&A", false));
		assertEquals(new BigDecimal(15), AppSettings.parseDecimal("C|3", false));
		assertEquals(new BigDecimal(5), AppSettings.parseDecimal("6#3", false));
		// Results are kept to 8 bits: ~0 is 255, and 0-1 wraps to 255 as well.
		assertEquals(new BigDecimal(255), AppSettings.parseDecimal("~0", false));
		// The complement is cut to the word size: 0x123 has the low byte 0x23, and its 8-bit
		// complement is 0xDC.
		assertEquals(new BigDecimal(0xDC), AppSettings.parseDecimal("~123", false));
		assertEquals(new BigDecimal(255), AppSettings.parseDecimal("0-1", false));
		assertEquals(new BigDecimal(3), AppSettings.parseDecimal("7/2", false));
		RadixMode.radixState.radixIndex = 3;
		RadixMode.radixState.resultRadix = 0;
		// With radixIndex 3 the input is binary, and the formatted complement of 11111010 is
		// expected with all 8 digits, 00000101.
		assertEquals("00000101", RadixMode.formatNumber(AppSettings.parseDecimal("~11111010", false), true, true));
		// wordSize is a static field shared across tests, so it is set back to 32 for the ones
		// that follow.
		BitwiseEngine.wordSize = 32;
	}
}
