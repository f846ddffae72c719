/*
 * Defines the main keypad as two static maps from button view ids to KeyAction objects. setMode
 * puts one of them into the inherited buttons field. The shifted map reuses the very KeyAction
 * instances of the normal map under a wider grid of ids. As a result, resolveKey and
 * findKeyByAction see the same objects in both modes. getKeyForMode hands out separate shared keys
 * for the mode button, and getDefaultFocusId picks an id matching the active map.
 */
package app.keypad;

import java.util.HashMap;

import my.android.procalc.R;

public final class PrimaryKeyboard extends KeyboardLayout {

	/**
	 * An id may sit in several pairs: b123 appears in three, and b120 and b131 in two each. Every
	 * listed id is a key of normalButtons.
	 */
	public static final int[][] pairedButtonIds = new int[][] { 
			{ R.id.b101, R.id.b102 }, /*  mr, m+ */
			{ R.id.b103, R.id.b104 }, /*  <, > */
			{ R.id.b113, R.id.b123 }, /*  sqrt, pow */
			{ R.id.b143, R.id.b123 }, /*  percent, pow */
			{ R.id.b120, R.id.b121 }, /*  sin, cos */
			{ R.id.b120, R.id.b131 }, /*  sin, pi */
			{ R.id.b140, R.id.b130 }, /*  ln, e */
			{ R.id.b111, R.id.b112 }, /*  deg, rad */
			{ R.id.b114, R.id.b131 }, /*  dms, pi */
			{ R.id.b124, R.id.b123 } /*  time, pow */
	};
 
	/**
	 * Static and shared by all instances. Keys are autoboxed Integer view ids, read back through
	 * raw casts in KeyboardLayout.
	 */
	public static final HashMap normalButtons = new HashMap();
	public static final HashMap shiftButtons = new HashMap();
	static {
		KeyAction key;

		// Each entry builds a KeyAction from a primary and an alternate action and then sets the
		// public flags directly. An alternate of 0 means none, which getLabel turns into "" and
		// getDisplayText into null.
		key = new KeyAction(R.array.feat_clear, R.array.feat_mc);
		key.toggle = true;
		normalButtons.put(R.id.b000, key);
		key = new KeyAction(R.array.feat_left_br, R.array.feat_open_br);
		key.toggle = true;
		key.variant = 1;
		normalButtons.put(R.id.b001, key);
		key = new KeyAction(R.array.feat_right_br, R.array.feat_close_all_br);
		key.toggle = true;
		key.variant = 1;
		normalButtons.put(R.id.b002, key);
		key = new KeyAction(R.array.feat_open_his, R.array.feat_get_last_his);
		key.toggle = true;
		normalButtons.put(R.id.b003, key);
		normalButtons.put(R.id.b004, new KeyAction(R.array.feat_del, R.array.feat_del_many));

		// Each digit key pairs with an alternate whose resource name holds as many zeros as the
		// digit: 7 gets feat_0000000, 4 gets feat_0000 and 2 gets feat_00. The 1 key has no
		// alternate.
		key = new KeyAction(R.array.feat_7, R.array.feat_0000000);
		key.toggle = true;
		normalButtons.put(R.id.b010, key);
		key = new KeyAction(R.array.feat_8, R.array.feat_00000000);
		key.toggle = true;
		normalButtons.put(R.id.b011, key);
		key = new KeyAction(R.array.feat_9, R.array.feat_000000000);
		key.toggle = true;
		normalButtons.put(R.id.b012, key);
		// All four arithmetic operators set shifted. Divide and multiply take the feat_exp_
		// actions as alternates, which getLabel also rewrites to ASCII when useAsciiSymbols is
		// false.
		key = new KeyAction(R.array.feat_div, R.array.feat_exp_div);
		key.shifted = true;
		key.toggle = true;
		normalButtons.put(R.id.b013, key);
		normalButtons.put(R.id.b014, new KeyAction(R.array.feat_custbut_info, 0));

		key = new KeyAction(R.array.feat_4, R.array.feat_0000);
		key.toggle = true;
		normalButtons.put(R.id.b020, key);
		key = new KeyAction(R.array.feat_5, R.array.feat_00000);
		key.toggle = true;
		normalButtons.put(R.id.b021, key);
		key = new KeyAction(R.array.feat_6, R.array.feat_000000);
		key.toggle = true;
		normalButtons.put(R.id.b022, key);
		key = new KeyAction(R.array.feat_mul, R.array.feat_exp_mul);
		key.shifted = true;
		key.toggle = true;
		normalButtons.put(R.id.b023, key);
		normalButtons.put(R.id.b024, new KeyAction(R.array.feat_custbut_info, 0));

		normalButtons.put(R.id.b030, new KeyAction(R.array.feat_1, 0));
		key = new KeyAction(R.array.feat_2, R.array.feat_00);
		key.toggle = true;
		normalButtons.put(R.id.b031, key);
		key = new KeyAction(R.array.feat_3, R.array.feat_000);
		key.toggle = true;
		normalButtons.put(R.id.b032, key);
		key = new KeyAction(R.array.feat_minus, R.array.feat_change_sign);
		key.shifted = true;
		normalButtons.put(R.id.b033, key);
		normalButtons.put(R.id.b034, new KeyAction(R.array.feat_hotbut_info, 0));

		// resolveKey remaps the zero, dot and percent actions by labelRes, not by id. So any key
		// carrying these actions, such as b143 below, is affected too.
		normalButtons.put(R.id.b040, new KeyAction(R.array.feat_0, 0));
		normalButtons.put(R.id.b041, new KeyAction(R.array.feat_dot, R.array.feat_pow10));
		key = new KeyAction(R.array.feat_percent, 0);
		key.variant = 1;
		normalButtons.put(R.id.b042, key);
		key = new KeyAction(R.array.feat_plus, 0);
		key.shifted = true;
		normalButtons.put(R.id.b043, key);
		key = new KeyAction(R.array.feat_result, 0);
		key.toggle = true;
		normalButtons.put(R.id.b044, key);

		// The b1xx block mostly sets secondary = true. The exceptions are b100 to b104, b110,
		// b134, b143 and b144.
		normalButtons.put(R.id.b100, new KeyAction(R.array.feat_open_his, R.array.feat_mc));
		key = new KeyAction(R.array.feat_mr, R.array.feat_ms);
		key.variant = 1;
		normalButtons.put(R.id.b101, key);
		normalButtons.put(R.id.b102, new KeyAction(R.array.feat_mp, R.array.feat_mm));
		normalButtons.put(R.id.b103, new KeyAction(R.array.feat_to_left, R.array.feat_to_begin));
		normalButtons.put(R.id.b104, new KeyAction(R.array.feat_to_right, R.array.feat_to_end));

		normalButtons.put(R.id.b110, new KeyAction(R.array.feat_hyp, R.array.feat_cot));
		key = new KeyAction(R.array.feat_deg, R.array.feat_to_deg);
		key.secondary = true;
		normalButtons.put(R.id.b111, key);
		key = new KeyAction(R.array.feat_rad, R.array.feat_to_rad);
		key.secondary = true;
		normalButtons.put(R.id.b112, key);
		key = new KeyAction(R.array.feat_sqrt, R.array.feat_cbrt);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b113, key);
		key = new KeyAction(R.array.feat_dms, R.array.feat_dms_mode);
		key.shifted = true;
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b114, key);

		key = new KeyAction(R.array.feat_sin, R.array.feat_asin);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b120, key);
		key = new KeyAction(R.array.feat_cos, R.array.feat_acos);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b121, key);
		key = new KeyAction(R.array.feat_tan, R.array.feat_atan);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b122, key);
		key = new KeyAction(R.array.feat_pow, R.array.feat_1_x);
		key.shifted = true;
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b123, key);
		key = new KeyAction(R.array.feat_time, 0);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b124, key);

		key = new KeyAction(R.array.feat_const_e, R.array.feat_exp);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b130, key);
		key = new KeyAction(R.array.feat_const_pi, R.array.feat_acot);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b131, key);
		key = new KeyAction(R.array.feat_int, R.array.feat_round);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b132, key);
		key = new KeyAction(R.array.feat_factorial, 0);
		key.shifted = true;
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b133, key);
		normalButtons.put(R.id.b134, new KeyAction(R.array.feat_prim_kbd, R.array.feat_menu));

		key = new KeyAction(R.array.feat_ln, 0);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b140, key);
		key = new KeyAction(R.array.feat_lg, R.array.feat_lb);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b141, key);
		key = new KeyAction(R.array.feat_abs, R.array.feat_mod);
		key.variant = 1;
		key.secondary = true;
		normalButtons.put(R.id.b142, key);
		// b143 and b144 repeat the percent and result actions of b042 and b044 as separate
		// instances. In mode 0, findKeyByAction for either action returns whichever instance
		// HashMap iteration reaches first.
		key = new KeyAction(R.array.feat_percent, 0);
		key.variant = 1;
		normalButtons.put(R.id.b143, key);
		key = new KeyAction(R.array.feat_result, 0);
		key.toggle = true;
		normalButtons.put(R.id.b144, key);

		// The shift map stores references taken from normalButtons. For example, shift b001 is the
		// same object as normal b010 (digit 7), so changing a flag on one changes it in both
		// modes. It also uses ids that normalButtons lacks, such as b005 to b007 and b125 to b127.
		shiftButtons.put(R.id.b000, normalButtons.get(R.id.b000));
		shiftButtons.put(R.id.b001, normalButtons.get(R.id.b010));
		shiftButtons.put(R.id.b002, normalButtons.get(R.id.b011));
		shiftButtons.put(R.id.b003, normalButtons.get(R.id.b012));
		shiftButtons.put(R.id.b004, normalButtons.get(R.id.b001));

		shiftButtons.put(R.id.b005, normalButtons.get(R.id.b002));
		shiftButtons.put(R.id.b006, normalButtons.get(R.id.b003));
		shiftButtons.put(R.id.b007, normalButtons.get(R.id.b004));

		shiftButtons.put(R.id.b010, normalButtons.get(R.id.b041));
		shiftButtons.put(R.id.b011, normalButtons.get(R.id.b020));
		shiftButtons.put(R.id.b012, normalButtons.get(R.id.b021));
		shiftButtons.put(R.id.b013, normalButtons.get(R.id.b022));
		shiftButtons.put(R.id.b014, normalButtons.get(R.id.b013));

		shiftButtons.put(R.id.b015, normalButtons.get(R.id.b033));
		shiftButtons.put(R.id.b016, normalButtons.get(R.id.b014));
		shiftButtons.put(R.id.b017, normalButtons.get(R.id.b034));

		shiftButtons.put(R.id.b020, normalButtons.get(R.id.b040));
		shiftButtons.put(R.id.b021, normalButtons.get(R.id.b030));
		shiftButtons.put(R.id.b022, normalButtons.get(R.id.b031));
		shiftButtons.put(R.id.b023, normalButtons.get(R.id.b032));

		shiftButtons.put(R.id.b024, normalButtons.get(R.id.b023));

		shiftButtons.put(R.id.b025, normalButtons.get(R.id.b043));
		shiftButtons.put(R.id.b026, normalButtons.get(R.id.b024));
		shiftButtons.put(R.id.b027, normalButtons.get(R.id.b044));

		shiftButtons.put(R.id.b100, normalButtons.get(R.id.b132));
		shiftButtons.put(R.id.b101, normalButtons.get(R.id.b110));
		shiftButtons.put(R.id.b102, normalButtons.get(R.id.b111));
		shiftButtons.put(R.id.b103, normalButtons.get(R.id.b112));
		shiftButtons.put(R.id.b104, normalButtons.get(R.id.b101));

		shiftButtons.put(R.id.b105, normalButtons.get(R.id.b102));
		shiftButtons.put(R.id.b106, normalButtons.get(R.id.b103));
		shiftButtons.put(R.id.b107, normalButtons.get(R.id.b104));

		shiftButtons.put(R.id.b110, normalButtons.get(R.id.b131));
		shiftButtons.put(R.id.b111, normalButtons.get(R.id.b120));
		shiftButtons.put(R.id.b112, normalButtons.get(R.id.b121));
		shiftButtons.put(R.id.b113, normalButtons.get(R.id.b122));

		shiftButtons.put(R.id.b114, normalButtons.get(R.id.b113));
		shiftButtons.put(R.id.b115, normalButtons.get(R.id.b133));
		shiftButtons.put(R.id.b116, normalButtons.get(R.id.b114));
		shiftButtons.put(R.id.b117, normalButtons.get(R.id.b134));
		shiftButtons.put(R.id.b120, normalButtons.get(R.id.b130));

		shiftButtons.put(R.id.b121, normalButtons.get(R.id.b140));
		shiftButtons.put(R.id.b122, normalButtons.get(R.id.b141));
		shiftButtons.put(R.id.b123, normalButtons.get(R.id.b142));
		shiftButtons.put(R.id.b124, normalButtons.get(R.id.b123));
		// b125 gets its own percent key, marked secondary, and neither b042 nor b143 is mapped in
		// this map. In shift mode this key is therefore the only percent action findKeyByAction
		// can find.
		key = new KeyAction(R.array.feat_percent, 0);
		key.variant = 1;
		key.secondary = true;
		shiftButtons.put(R.id.b125, key);
		shiftButtons.put(R.id.b126, normalButtons.get(R.id.b124));
		shiftButtons.put(R.id.b127, normalButtons.get(R.id.b144));
	}

	/**
	 * Leaves buttons null, so setMode must run before resolveKey or findKeyByAction.
	 * getDefaultFocusId returns b017 while buttons is still null.
	 */
	public PrimaryKeyboard() {
	}
	
	/**
	 * Class-level keys shared by all instances; the static block sets toggle during class
	 * initialisation, before any instance exists.
	 */
	public static final KeyAction secondaryKey =new KeyAction(R.array.feat_second_kbd, R.array.feat_menu);
	static {
		secondaryKey.toggle = true;
	}
	public static final KeyAction infoKey = new KeyAction(R.array.feat_hotbut_info, 0);
	
	public static final KeyAction memoryStoreKey = new KeyAction(R.array.feat_ms, 0);
	public static final KeyAction memoryMinusKey =	new KeyAction(R.array.feat_mm, 0);
	public static final KeyAction memoryClearKey =	new KeyAction(R.array.feat_mc, 0);

	@Override
	public KeyAction getKeyForMode(int m) {
		switch (m) {
		case 1:
			return secondaryKey;

		case 3:
			return memoryStoreKey;

		case 4:
			return memoryMinusKey;

		case 5:
			return memoryClearKey;

		default:
			return infoKey;
		}
	
	}

	public static int selectedMode = -1;
	public final static boolean[] lockedFlags = new boolean[2];

	@Override
	public void setMode(int m) {
		// Only 0 selects normalButtons; every other value, negatives included, selects
		// shiftButtons.
		buttons = m == 0 ? normalButtons : shiftButtons;
	}

	@Override
	public int getDefaultFocusId() {
		// The test is by identity. Both ids hold the same info KeyAction, because shift b017
		// stores normal b034.
		if (buttons == normalButtons) {
			return R.id.b034;
		} else {
			return R.id.b017;
		}
	}

	@Override
	public String getName() {
		return "main";
	}

}
