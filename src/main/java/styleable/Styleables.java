/*
 * Five static arrays of fixed int constants; 16843173 appears in both the first and last array.
 */
package styleable;

public abstract class Styleables {
	public static final int[] primaryAttrs = { 16843173, 16843551, 16844359, 2130968617, 2130968753 };
	public static final int[] layoutAttrs = { 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734 };
	public static final int[] textAttrs = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968725, 2130968735, 2130968736, 2130968737, 2130968874 };
	public static final int[] paddingAttrs = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
	public static final int[] colorAttrs = { 16843173, 16844052 };
}
