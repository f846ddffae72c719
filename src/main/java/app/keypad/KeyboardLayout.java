/*
 * Base for keypad layouts. A subclass's setMode fills buttons with view-id-to-KeyAction entries,
 * and resolveKey turns a pressed button id into the KeyAction to run. On the way it applies two
 * optional remaps driven by KeyboardController flags. Static getDisplayText picks the text shown
 * for an action resource.
 */
package app.keypad;

import app.calc.AppGlobals;
import app.calc.ValueMap;

import java.util.Collection;
import java.util.HashMap;

import my.android.procalc.R;

public abstract class KeyboardLayout {

	public HashMap buttons;

	public abstract String getName();

	
	/**
	 * Letters used in the three-character bottomButtonsLayout string: z, d and c name the zero,
	 * dot and percent actions.
	 */
	public static final ValueMap charToId = new ValueMap();
	static {
		charToId.put('z', R.array.feat_0);
		charToId.put('d',R.array.feat_dot);
		charToId.put('c',R.array.feat_percent);
	}
	
	/**
	 * With ASCII symbols off, multiply and divide return early without a resource lookup.
	 * Otherwise the second array entry wins when it is present and non-empty.
	 */
	public static String getDisplayText(int resId) {
		if (resId == 0) {
			return null;
		}
		String text;
		if (!KeyAction.useAsciiSymbols) {
			if (resId == R.array.feat_mul) {
				return "*";
			}
			else if (resId == R.array.feat_div) {
				return "/";
			}
		}
		final String arr[] = AppGlobals.mainActivity.getResources().getStringArray(resId);
		if (arr.length > 1 && !arr[1].isEmpty()) {
			text = arr[1];
		} else {
			text = arr[0];
		}
		return text;
	}
	
	public boolean isRepeatable(int buttonId) {
		return false;
	}

	public abstract void setMode(int mode);

	public abstract KeyAction getKeyForMode(int mode);

	
	/**
	 * The clear/history swap is tested first and wins over the bottom-row remap. Example: with
	 * bottomButtonsLayout "dzc", a key whose action is zero gets index 0, charAt(0) is 'd', and
	 * the dot key is returned. "zdc" is the identity order, so it is skipped.
	 */
	public final KeyAction resolveKey(int buttonId) {
		if (KeyboardController.swapClearHistory) {
			final KeyAction tmp = (KeyAction)buttons.get(buttonId);
			if (tmp.labelRes == R.array.feat_clear) {
				KeyAction key = findKeyByAction(R.array.feat_open_his);
				if (key != null) {
					return key;
				}
			} else if (tmp.labelRes == R.array.feat_open_his) {
				KeyAction key = findKeyByAction(R.array.feat_clear);
				if (key != null) {
					return key;
				}
			}
		}
		
		if (KeyboardController.bottomButtonsLayout != null 
				&& KeyboardController.bottomButtonsLayout.length() == 3
				&& !"zdc".equals(KeyboardController.bottomButtonsLayout)) {
		
			final KeyAction cur = (KeyAction)buttons.get(buttonId);
			if (cur != null) {
			int btn = -1;
			if (cur.labelRes == R.array.feat_0) {
				btn = 0;
			} else if (cur.labelRes == R.array.feat_dot ) {
				btn = 1;
			} else if (cur.labelRes == R.array.feat_percent) {
				btn = 2;
			}
			if (btn >= 0) {
				Character ch = KeyboardController.bottomButtonsLayout.charAt(btn);
				KeyAction key = findKeyByAction((Integer) KeyboardLayout.charToId.get(ch));
				if (key != null) {
					return key;
				}
			}
			}
		}
		return (KeyAction)buttons.get(buttonId);
	}

	/**
	 * Linear scan of the active map that returns null when no key matches. When several keys share
	 * the action, HashMap iteration order decides which one is returned.
	 */
	public final KeyAction findKeyByAction(int action) {
		for (KeyAction key : (Collection<KeyAction>) buttons.values()) {
			if (key.labelRes == action) {
				return key;
			}
		}
		
		return null;
	}

	public abstract int getDefaultFocusId();
}
