/*
 * Calculator mode for integer work in several bases. It keeps the input and result radix in one
 * shared BitwiseEngine and persists both to shared preferences. formatNumber prints a value in the
 * chosen base after word-size wrapping. setInputRadix and setResultRadix change the radix and
 * refresh the display, info panel and memory view; the input setter also offers to convert the
 * current entry. As an AppSettings, it is reset to decimal on entry, restored from preferences by
 * restoreRadix, and rewrites its input in decimal when left.
 */
package app.calc;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.BigInteger;

import app.core.AppSettings;
import app.engine.BitwiseEngine;
import app.engine.CalcEngine;
import app.keypad.KeyboardLayout;
import app.keypad.RadixKeyboard;
import my.android.procalc.R;

public final class RadixMode extends AppSettings {

// * * * * * *     Constants
//{{
public static final String[] radixNames = {"AUTO", "DEC", "HEX", "BIN", "OCT"};
public static final int[] radixBases = { 0, 10, 16, 2, 8 };
//}}

// * * * * * *     Fields
//{{
public static final RadixKeyboard radixKeyboard = new RadixKeyboard();
static {
	// The radix keyboard starts on its primary button map.
	radixKeyboard.buttons = RadixKeyboard.primaryMap;
}
/**
 * Scratch buffer reused by every padded binary result instead of allocating a new one.
 */
public static final StringBuilder numberBuffer = new StringBuilder();
public final static BitwiseEngine radixState = new BitwiseEngine();
/**
 * Set by resetRadix so that the next restoreRadix shows the radix info once.
 */
public static boolean pendingRadixInfo = false;
//}}

// * * * * * *     Methods
//{{
public static String formatNumber(BigDecimal value, boolean forResult, boolean padding) throws MessageException {
	// Get requested radix, then convert value.
	final BitwiseEngine state = radixState;
	// resultRadix 0 means results follow the input radix.
	final int radixIndex = forResult && state.resultRadix != 0 ? state.resultRadix : state.radixIndex;
	// toBigInteger drops the fraction, then BitwiseEngine.wrapToWordSize adjusts the integer
	// before it is printed.
	final BigInteger intValue = BitwiseEngine.wrapToWordSize(value.toBigInteger());
	// Convert intValue to string (base x).
	String result;
	switch (radixIndex) {
		case 1:
			result = intValue.toString(10);
			break;
		case 2:
			result = intValue.toString(16).toUpperCase();
			break;
		case 3:
			result = intValue.toString(2);
			break;
		case 4:
			result = intValue.toString(8);
			break;
		default:
			// Index 0 (AUTO) and any out-of-range index end here as the unknown-error message.
			throw new MessageException(R.string.exception_unknown);
	}
	// Add padding.
	if (padding && radixIndex == 3) {	// BIN only.
		// Since radixBases[3] is 2, the target length is maxLength / 1. With maxLength 16, "101"
		// gets 13 leading zeros.
		int bCount = state.maxLength / (radixBases[radixIndex] / 2);
		int padLen = bCount - result.length();
		// Results already at or over the target length are returned unpadded.
		if (padLen > 0) {
			final StringBuilder buffer = numberBuffer;
			buffer.setLength(0);
			buffer.append(result);
			for (int i = 0; i < padLen; i++) {
				buffer.insert(0, '0');
			}
			return buffer.toString();
		}
	}
	// Return string.
	return result;
}

public static void setInputRadix(int radixIndex, boolean notify) {
	// Set radix index.
	final BitwiseEngine state = radixState;
	final int currentIndex = state.radixIndex;
	// An unchanged radix skips saving and conversion, but the label and views below are still
	// refreshed.
	if (currentIndex != radixIndex) {
		// Save to preferences.
		SharedPreferences sp = AppGlobals.sharedPrefs;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("radix_value_index", radixIndex);
		editor.commit();
		// Asking for convert?
		try {
			// Read expression.
			final ExpressionEditor helper = AppGlobals.displayHelper;
			final String oldValue = ExpressionEditor.stripSeparators(helper.expressionField.getText().toString(), null);
			// Parse with old radix and convert.
			int bReal = radixBases[state.radixIndex];
			// Parses the entry in the old base. Anything that is not a plain integer there,
			// including empty text or operators, throws NumberFormatException and skips the
			// conversion offer.
			BigDecimal newValue = new BigDecimal(new BigInteger(oldValue, bReal));
			// Switching before formatting makes formatNumber print in the new base.
			state.radixIndex = radixIndex;
			// Convert decimal to new formatting.
			String newFormatted = formatNumber(newValue, false, false);
			// Offers a replacement only when the text would change: HEX "1F" to DEC shows "31".
			// The Yes button passes the new text to an OperationPriorityListener of type 0.
			if (!oldValue.equals(newFormatted)) {
				// Ask for replace.
				String formated = AppGlobals.getString(R.string.want_convert_num) + "\n \u2192" + newFormatted;
				new AlertDialog.Builder(AppGlobals.mainActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menutitle_select_radix).setMessage(formated).setPositiveButton(R.string.yes, new OperationPriorityListener(0, newFormatted)).setNegativeButton(R.string.no, null).show();
			}
		} catch (NumberFormatException | MessageException ex) {
			// *** DO NOTHING ***
		}
		// Apply new radix.
		state.radixIndex = radixIndex;
	}
	// Notify.
	if (notify) {
		updateTitle();
	}
	// Display label.
	final int displayIndex = state.resultRadix != 0 ? state.resultRadix : state.radixIndex;
	// The label follows the effective display radix, which is the result radix if one is set and
	// the input radix otherwise.
	state.label = displayIndex == 1 ? "?" : "4";
	// Update other views.
	InfoPanel helper = AppGlobals.infoPanel;
	if (helper != null) {
		helper.updateDisplay();
	}
	// Update display.
	AppGlobals.displayHelper.autoSizeText(false);
	AppGlobals.displayHelper.updateResult();
	AppGlobals.memoryView.refresh();
}

public static void setResultRadix(int radixIndex, boolean notify) {
	// Set radix index.
	final BitwiseEngine state = radixState;
	// resultRadix is kept in memory and preferences together; 0 means the result follows the input
	// radix.
	if (state.resultRadix != radixIndex) {
		// Save to preferences.
		state.resultRadix = radixIndex;
		SharedPreferences sp = AppGlobals.sharedPrefs;
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("radix_resvalue_index", radixIndex);
		editor.commit();
	}
	// Notify.
	if (notify) {
		updateTitle();
	}
	// Display label.
	final int displayIndex = state.resultRadix != 0 ? state.resultRadix : state.radixIndex;
	state.label = displayIndex == 1 ? "?" : "4";
	// Update display.
	AppGlobals.displayHelper.autoSizeText(false);
	AppGlobals.displayHelper.updateResult();
	AppGlobals.memoryView.refresh();
}

public static void updateTitle() {
	// Label.
	final BitwiseEngine state = radixState;
	final String radixName = radixNames[state.radixIndex];
	final int resRadix = state.resultRadix;
	// With a distinct result radix the toast reads like "HEX → BIN"; with result 0 it shows only
	// the input name, such as "HEX".
	String label = radixName != radixNames[resRadix] && resRadix != 0 ? (radixName + " \u2192 " + radixNames[state.resultRadix]) : radixName;
	// Show label.
	AppGlobals.showToast(label);
}
//}}

// * * * * * *     AppSettings implementation.
//{{
@Override public final void resetRadix() {
	// Entering the mode starts in decimal, whatever radix was saved.
	radixState.radixIndex = 1;	// 1=DEC.
	pendingRadixInfo = true;
}

@Override public final void convertInputToDecimal() {
	// Current radix.
	final BitwiseEngine state = radixState;
	// Does nothing in decimal. Otherwise the entry is parsed in its base and rewritten in decimal,
	// and the stored radix is then put back; for example, BIN "1010" becomes "10".
	int radix = state.radixIndex;
	if (radix != 1) {
		try {
			// Read expression.
			final ExpressionEditor helper = AppGlobals.displayHelper;
			String value = ExpressionEditor.stripSeparators(helper.expressionField.getText().toString(), null);
			// Save old and convert.
			int bReal = radixBases[state.radixIndex];
			BigDecimal oldValue = new BigDecimal(new BigInteger(value, bReal));
			// formatNumber reads radixIndex, so it is set to DEC only for this conversion.
			state.radixIndex = 1;	// 1=DEC.
			// Convert decimal to new formatting.
			String newValue = formatNumber(oldValue, false, false);
			// Clear display and insert value.
			helper.clearInput();
			helper.insertToken(newValue);
		} catch (NumberFormatException | MessageException ex) {
			// *** DO NOTHING ***
		}
		// Restore radix.
		state.radixIndex = radix;
	}
}

@Override public final void restoreRadix() {
	// Load values from preferences.
	final SharedPreferences sp = AppGlobals.sharedPrefs;
	// Load and set radix.
	int index;
	// On first run the defaults are HEX input and BIN result. Both setters run with notify false,
	// so no toast appears.
	index = sp.getInt("radix_value_index", 2);	// 2=HEX.
	setInputRadix(index, false);
	index = sp.getInt("radix_resvalue_index", 3);	// 3=BIN.
	setResultRadix(index, false);
	// Show info message.
	if (pendingRadixInfo) {
		// Cleared first so the info shows once per reset. Dialog 9 appears unless the disable key
		// exists in preferences; in that case only a toast is shown.
		pendingRadixInfo = false;
		if (!sp.contains("state_radix_info_disabled")) {
			AppGlobals.mainActivity.showDialog(9);
		} else {
			AppGlobals.showMessage(R.string.dialog_radix_info_title);
		}
	}
}

@Override public final CalcEngine getParser() {
	return radixState;
}

@Override public final String getRadixSymbol() {
	final BitwiseEngine state = radixState;
	// When a result radix is set, the symbol depends on whether the input is DEC; otherwise the
	// engine's current label is used.
	return state.resultRadix != 0 ? (state.radixIndex != 1 ? "4" : "?") : getParser().label;
}

@Override public final String getRadixName() {
	return radixNames[radixState.radixIndex];
}

@Override public final KeyboardLayout getKeyboardLayout() {
	return radixKeyboard;
}

@Override public final String getBaseLabel() {
	// For example, a word size of 32 gives "32b".
	return String.valueOf(BitwiseEngine.wordSize) + "b";
}

@Override public final String format(BigDecimal value, boolean forResult, boolean padding) throws MessageException {
	return formatNumber(value, forResult, true);
}

@Override public final String getPrefix(boolean forResult) {
	// Appends the radix name and a colon. Input always gets one, such as "HEX:", while results get
	// one only when a separate result radix is set.
	return super.getPrefix(forResult) + (forResult ? ((radixState.resultRadix != 0 ? radixNames[radixState.resultRadix] + ":" : "")) : radixNames[radixState.radixIndex] + ":");
}

@Override public final String getSecondaryName() {
	// null when results follow the input radix.
	return radixState.resultRadix != 0 ? radixNames[radixState.resultRadix] : null;
}
//}}
}
