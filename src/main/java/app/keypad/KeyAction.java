/*
 * Describes one keypad key as a primary and an alternate action string-array resource plus mutable
 * flags, which the chaining setters switch on. Static getLabel turns such a resource into its
 * first string and can swap in ASCII operator signs.
 */
package app.keypad;

import app.calc.AppGlobals;

import my.android.procalc.R;

public final class KeyAction {

	public final int labelRes;
	public final int altLabelRes;
	public boolean secondary;
	public boolean toggle;
	public boolean shifted;
	public int variant;
	
	public static boolean useAsciiSymbols = true;

	public KeyAction(int labelRes, int altLabelRes) {
		this.labelRes = labelRes;
		this.altLabelRes = altLabelRes;
	}

	public KeyAction toggle() { toggle = true; return this; }

	public KeyAction secondary() { secondary = true; return this; }

	public KeyAction shift() { shifted = true; return this; }

	public KeyAction variant(int n) { variant = n; return this; }

	/**
	 * Returns "" for id 0 and "??" if any exception occurs. When useAsciiSymbols is false, the
	 * four multiply and divide actions get their Unicode division and multiplication signs
	 * replaced by "/" and "*".
	 */
	public static String getLabel(int resId)
	{
		try {
			if (resId == 0) {
				return "";
			}
			final String arr[] = AppGlobals.mainActivity.getResources().getStringArray(resId);
			if (!useAsciiSymbols) {
				if (resId == R.array.feat_mul	|| resId == R.array.feat_div 
					|| resId == R.array.feat_exp_mul || resId == R.array.feat_exp_div) {
					arr[0] = arr[0].replace("\u00f7", "/").replace("\u00d7", "*");
				}
			}
			return arr[0];
		} catch (Exception e) {
			return "??";
		}
	}
}
