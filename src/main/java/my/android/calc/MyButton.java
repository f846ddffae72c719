/*
 * Draws a calculator key's text itself instead of relying on the button's own text drawing. It
 * draws the main label of the assigned key action centred in the button. It sizes that label from
 * the smaller side of the view, the label's length and the characters it holds. When secondary
 * labels are on, it also draws the key's alternative label in the secondary colour near the top
 * padding. Nothing is drawn until both the key and the main activity are set.
 */
package my.android.calc;

import app.core.AppSettings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import app.calc.AppGlobals;

import app.keypad.KeyAction;

import my.android.procalc.R;

public class MyButton extends Button {
	/**
	 * Static, so colour, visibility flags and base size are shared by every button; changing one
	 * affects all buttons on the next redraw.
	 */
	public static int   secondaryColor = Color.rgb(0x66, 0x66, 0x66);
	public static boolean showSecondary = true;
	public static boolean compactMode = false;
	public static int   baseTextSize = 0;
	public KeyAction key;
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public final void onDraw(Canvas canvas) {
		if (key == null) return;
		if (AppGlobals.mainActivity == null) return;
		// The smaller side is used so that wide or tall keys get the same label size as a square
		// of that side.
		int w = Math.min(getWidth(), getHeight());
		String s = KeyAction.getLabel(key.labelRes);
		Paint p = getPaint();
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(getTextColors().getDefaultColor());

		// Three-letter labels starting with an uppercase letter count as four, so "Sin" gets the
		// 37 percent size like a long label, while "sin" gets 50.
		int len = s.length();
		if (len == 3 && Character.isUpperCase(s.charAt(0)))
			len = 4;
		float textPercent = len == 1 ? 70 : len <= 3 ? 50 : 37;
		float txtSize = AppSettings.percentOf(w, textPercent);
		// Truncated to a whole number before the per-character adjustments below.
		txtSize = (int)AppSettings.percentOf(baseTextSize, txtSize);
		
		if (s.length() > 0) { 
			if (showSecondary) {
				// Single digits, single uppercase letters and the square-root sign shrink by a
				// fifth, but only when secondary labels take room at the top.
				if (s.length() == 1 && (Character.isDigit(s.charAt(0)) || Character.isUpperCase(s.charAt(0)) || s.charAt(0) == '\u221A')) {
					float t = AppSettings.percentOf(20, txtSize);
					txtSize -= t;
				} else if ("*".equals(s)) {
					txtSize += AppSettings.percentOf(10, txtSize);
				} else if ("(".equals(s) || ")".equals(s)) {
					float t = AppSettings.percentOf(35, txtSize);
					txtSize -= t;
				} else if ("MR".equals(s) || "M+".equals(s) || "%".equals(s) || "/".equals(s)) {
					float t = AppSettings.percentOf(10, txtSize);
					txtSize -= t;
				}
			}
			if (Character.isUpperCase(s.charAt(0)) || s.charAt(0) == '(' || s.charAt(0) == ')' || s.charAt(0) == '/')
				txtSize -= 1;
			if (s.charAt(0) == '/') txtSize -= 5;
			if (s.charAt(0) == '%') txtSize -= 6;
			if (s.contains("\u21C4")) //rarr = 21C4
				txtSize -= 6;
		}
		p.setTextSize(txtSize);
		// Using some magic formula for vertical center alignment.
		float vertTextCenter = getHeight()/2 - (p.getFontMetrics().ascent + p.getFontMetrics().descent) / 2.0F + 2.0F;
		int offset = 0;
		// The third item of the label's string array, if present and non-empty, is a vertical
		// offset given as a percentage of the text size; a non-numeric value makes parseInt throw.
		if (key.labelRes != 0) {
			String keyDesc[] = AppGlobals.mainActivity.getResources().getStringArray(key.labelRes);
			if (keyDesc.length >= 3 && keyDesc[2].length() > 0)
				offset = Integer.parseInt(keyDesc[2]);
			int pos = key.labelRes;
			if (!KeyAction.useAsciiSymbols && pos == R.array.feat_mul)
				offset += 10;
		}
		float offsetF = AppSettings.percentOf(offset, txtSize);
		canvas.drawText(s, getWidth()/2, vertTextCenter + offsetF, p);

		if (!showSecondary) return;
		
		// In compact mode, toggle keys show no secondary label.
		if (compactMode && key.toggle) return;
		
		s = KeyAction.getLabel(key.altLabelRes);
		if (s == null) return;

		p.setColor(secondaryColor);
		p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

		// The secondary label is based on 21 percent of the smaller side, with single characters
		// one unit larger.
		int defTextSize = Math.round(AppSettings.percentOf(w, 21));
		float fSize = s.length() == 1 ? defTextSize + 1 : defTextSize;
		txtSize = (int)AppSettings.percentOf(baseTextSize, fSize);
		if ("\u2261".equals(s))//three bars
			txtSize = (int)(AppSettings.percentOf(30, txtSize) + txtSize);
		p.setTextSize(txtSize);
		p.setTextAlign(Paint.Align.CENTER);
		// The baseline sits one text size below the top padding, plus 1 px for sizes of 10 or
		// less.
		canvas.drawText(s, getWidth()/2, getPaddingTop()+(txtSize <= 10 ? txtSize+1 : txtSize), p);
	}
}
