/*
 * Gives a base-n keypad two static layouts that map button view ids to KeyAction specs, and
 * handles a few radix-specific features directly. setMode points the inherited buttons field at
 * one of the two maps, and getDefaultFocusId reads that same field to choose which button gets
 * focus. getKeyForMode returns a fixed spec for some mode numbers. isRepeatable runs the features
 * it recognises and returns true for them: opening dialogs, swapping the input and result radix,
 * flipping 0/1 digits in the expression field, or inserting "~". Any other feature id returns
 * false.
 */
package app.keypad;

import app.calc.AppGlobals;
import app.calc.RadixMode;
import app.calc.Span;

import java.util.HashMap;

import my.android.procalc.R;

public final class RadixKeyboard extends KeyboardLayout {
    /**
     * Raw map from R.id button ids (boxed ints) to KeyAction, so every read needs a cast. It holds
     * two groups of keys, b0xx and b1xx, five columns each.
     */
    public static final HashMap primaryMap = new HashMap();
    /**
     * Filled almost entirely with the same KeyAction objects already stored in primaryMap, so a
     * spec reached through either map is one shared instance.
     */
    public static final HashMap secondaryMap = new HashMap();
    /**
     * Fallback that getKeyForMode returns for every mode it does not list, including 0 and 2.
     */
    public static final KeyAction defaultSpec = new KeyAction(R.array.feat_hotbut_info, 0);
    public static final KeyAction secondKeyboardSpec = new KeyAction(R.array.feat_second_kbd , R.array.feat_menu).toggle();

    /**
     * These three specs are returned by getKeyForMode for modes 3, 4 and 5 respectively.
     */
    public static final KeyAction memoryStoreSpec = new KeyAction(R.array.feat_ms, 0);
    public static final KeyAction memoryMinusSpec = new KeyAction(R.array.feat_mm, 0);
    public static final KeyAction memoryClearSpec = new KeyAction(R.array.feat_mc, 0);

    static {
        // Order matters in this block: the b100–b102 entries and every secondaryMap entry read
        // earlier primaryMap entries, and a get before the matching put would store null.
        primaryMap.put(R.id.b000, new KeyAction(R.array.feat_clear, R.array.feat_mc).toggle());
        primaryMap.put(R.id.b001, new KeyAction(R.array.feat_base, R.array.feat_base_swap));
        primaryMap.put(R.id.b002, new KeyAction(R.array.feat_res, R.array.feat_resauto));
        primaryMap.put(R.id.b003, new KeyAction(R.array.feat_open_his, R.array.feat_get_last_his).toggle());
        primaryMap.put(R.id.b004, new KeyAction(R.array.feat_del, R.array.feat_del_many));
        primaryMap.put(R.id.b010, new KeyAction(R.array.feat_7, 0));
        primaryMap.put(R.id.b011, new KeyAction(R.array.feat_8, R.array.feat_left_br).toggle());
        primaryMap.put(R.id.b012, new KeyAction(R.array.feat_9, R.array.feat_right_br).toggle());
        primaryMap.put(R.id.b013, new KeyAction(R.array.feat_f, 0));
        primaryMap.put(R.id.b014, new KeyAction(R.array.feat_minus, R.array.feat_div).shift());
        primaryMap.put(R.id.b020, new KeyAction(R.array.feat_4, R.array.feat_and));
        primaryMap.put(R.id.b021, new KeyAction(R.array.feat_5, R.array.feat_or));
        primaryMap.put(R.id.b022, new KeyAction(R.array.feat_6, R.array.feat_xor));
        primaryMap.put(R.id.b023, new KeyAction(R.array.feat_e, 0));
        primaryMap.put(R.id.b024, new KeyAction(R.array.feat_plus, R.array.feat_mul).shift());
        primaryMap.put(R.id.b030, new KeyAction(R.array.feat_1, R.array.feat_1111b));
        primaryMap.put(R.id.b031, new KeyAction(R.array.feat_2, 0));
        primaryMap.put(R.id.b032, new KeyAction(R.array.feat_3, R.array.feat_not));
        primaryMap.put(R.id.b033, new KeyAction(R.array.feat_d, 0));
        primaryMap.put(R.id.b034, new KeyAction(R.array.feat_hotbut_info, 0));
        primaryMap.put(R.id.b040, new KeyAction(R.array.feat_0, R.array.feat_0000b));
        primaryMap.put(R.id.b041, new KeyAction(R.array.feat_a, 0));
        primaryMap.put(R.id.b042, new KeyAction(R.array.feat_b, 0));
        primaryMap.put(R.id.b043, new KeyAction(R.array.feat_c, 0));
        primaryMap.put(R.id.b044, new KeyAction(R.array.feat_result, 0));
        // b100, b101 and b102 reuse the exact instances stored for b000, b001 and b002 rather than
        // building equal copies.
        primaryMap.put(R.id.b100, (KeyAction) primaryMap.get(R.id.b000));
        primaryMap.put(R.id.b101, (KeyAction) primaryMap.get(R.id.b001));
        primaryMap.put(R.id.b102, (KeyAction) primaryMap.get(R.id.b002));
        primaryMap.put(R.id.b103, new KeyAction(R.array.feat_to_left, R.array.feat_to_begin));
        primaryMap.put(R.id.b104, new KeyAction(R.array.feat_to_right, R.array.feat_to_end));
        primaryMap.put(R.id.b110, new KeyAction(R.array.feat_inv, 0).secondary());
        primaryMap.put(R.id.b111, new KeyAction(R.array.feat_left_br, R.array.feat_open_br).toggle());
        primaryMap.put(R.id.b112, new KeyAction(R.array.feat_right_br, R.array.feat_close_all_br).toggle());
        primaryMap.put(R.id.b113, new KeyAction(R.array.feat_div, R.array.feat_exp_div).shift().secondary().toggle());
        primaryMap.put(R.id.b114, new KeyAction(R.array.feat_mr, R.array.feat_ms).secondary());
        primaryMap.put(R.id.b120, new KeyAction(R.array.feat_and, 0).shift().secondary());
        primaryMap.put(R.id.b121, new KeyAction(R.array.feat_or, 0).shift().secondary());
        primaryMap.put(R.id.b122, new KeyAction(R.array.feat_xor, 0).shift().secondary());
        primaryMap.put(R.id.b123, new KeyAction(R.array.feat_mul, R.array.feat_exp_mul).shift().secondary().toggle());
        primaryMap.put(R.id.b124, new KeyAction(R.array.feat_mp,  R.array.feat_mm).secondary());
        primaryMap.put(R.id.b130, new KeyAction(R.array.feat_1, R.array.feat_1111b));
        primaryMap.put(R.id.b131, new KeyAction(0, 0));
        primaryMap.put(R.id.b132, new KeyAction(R.array.feat_not, R.array.feat_not_exp).shift().secondary());
        primaryMap.put(R.id.b133, new KeyAction(R.array.feat_minus, R.array.feat_change_sign).shift().toggle());
        primaryMap.put(R.id.b134, new KeyAction(R.array.feat_prim_kbd, R.array.feat_menu));
        primaryMap.put(R.id.b140, new KeyAction(R.array.feat_0, R.array.feat_0000b));
        primaryMap.put(R.id.b141, new KeyAction(0, 0));
        primaryMap.put(R.id.b142, new KeyAction(R.array.feat_pow, 0).shift().secondary().variant(1));
        primaryMap.put(R.id.b143, new KeyAction(R.array.feat_plus, 0).shift());
        primaryMap.put(R.id.b144, new KeyAction(R.array.feat_result, 0));

        // The secondary layout reshuffles primary specs into rows of eight. For example, secondary
        // b001 receives the primary b010 action (feat_7), and secondary b010 receives primary b024
        // (plus/mul).
        secondaryMap.put(R.id.b000, (KeyAction) primaryMap.get(R.id.b000));
        secondaryMap.put(R.id.b001, (KeyAction) primaryMap.get(R.id.b010));
        secondaryMap.put(R.id.b002, (KeyAction) primaryMap.get(R.id.b011));
        secondaryMap.put(R.id.b003, (KeyAction) primaryMap.get(R.id.b012));
        secondaryMap.put(R.id.b004, (KeyAction) primaryMap.get(R.id.b001));
        secondaryMap.put(R.id.b005, (KeyAction) primaryMap.get(R.id.b002));
        secondaryMap.put(R.id.b006, (KeyAction) primaryMap.get(R.id.b003));
        secondaryMap.put(R.id.b007, (KeyAction) primaryMap.get(R.id.b004));
        secondaryMap.put(R.id.b010, (KeyAction) primaryMap.get(R.id.b024));
        secondaryMap.put(R.id.b011, (KeyAction) primaryMap.get(R.id.b020));
        secondaryMap.put(R.id.b012, (KeyAction) primaryMap.get(R.id.b021));
        secondaryMap.put(R.id.b013, (KeyAction) primaryMap.get(R.id.b022));
        secondaryMap.put(R.id.b014, (KeyAction) primaryMap.get(R.id.b033));
        secondaryMap.put(R.id.b015, (KeyAction) primaryMap.get(R.id.b023));
        secondaryMap.put(R.id.b016, (KeyAction) primaryMap.get(R.id.b013));
        secondaryMap.put(R.id.b017, (KeyAction) primaryMap.get(R.id.b034));
        secondaryMap.put(R.id.b020, (KeyAction) primaryMap.get(R.id.b040));
        secondaryMap.put(R.id.b021, (KeyAction) primaryMap.get(R.id.b030));
        secondaryMap.put(R.id.b022, (KeyAction) primaryMap.get(R.id.b031));
        secondaryMap.put(R.id.b023, (KeyAction) primaryMap.get(R.id.b032));
        secondaryMap.put(R.id.b024, (KeyAction) primaryMap.get(R.id.b041));
        secondaryMap.put(R.id.b025, (KeyAction) primaryMap.get(R.id.b042));
        secondaryMap.put(R.id.b026, (KeyAction) primaryMap.get(R.id.b043));
        secondaryMap.put(R.id.b027, (KeyAction) primaryMap.get(R.id.b044));
        // Primary b100 is itself the b000 instance, so secondary b000 and b100 end up holding one
        // object.
        secondaryMap.put(R.id.b100, (KeyAction) primaryMap.get(R.id.b100));
        secondaryMap.put(R.id.b101, (KeyAction) primaryMap.get(R.id.b111));
        secondaryMap.put(R.id.b102, (KeyAction) primaryMap.get(R.id.b112));
        secondaryMap.put(R.id.b103, (KeyAction) primaryMap.get(R.id.b110));
        secondaryMap.put(R.id.b104, (KeyAction) primaryMap.get(R.id.b001));
        secondaryMap.put(R.id.b105, (KeyAction) primaryMap.get(R.id.b102));
        secondaryMap.put(R.id.b106, (KeyAction) primaryMap.get(R.id.b103));
        secondaryMap.put(R.id.b107, (KeyAction) primaryMap.get(R.id.b104));
        secondaryMap.put(R.id.b110, (KeyAction) primaryMap.get(R.id.b120));
        secondaryMap.put(R.id.b111, (KeyAction) primaryMap.get(R.id.b121));
        secondaryMap.put(R.id.b112, (KeyAction) primaryMap.get(R.id.b122));
        secondaryMap.put(R.id.b113, (KeyAction) primaryMap.get(R.id.b132));
        secondaryMap.put(R.id.b114, (KeyAction) primaryMap.get(R.id.b113));
        // The only spec built fresh for the secondary layout. Its features match primary b133, but
        // it adds secondary() and has no toggle().
        secondaryMap.put(R.id.b115, new KeyAction(R.array.feat_minus, R.array.feat_change_sign).secondary().shift());
        secondaryMap.put(R.id.b116, (KeyAction) primaryMap.get(R.id.b114));
        secondaryMap.put(R.id.b117, (KeyAction) primaryMap.get(R.id.b134));
        secondaryMap.put(R.id.b120, (KeyAction) primaryMap.get(R.id.b140));
        secondaryMap.put(R.id.b121, (KeyAction) primaryMap.get(R.id.b130));
        secondaryMap.put(R.id.b122, (KeyAction) primaryMap.get(R.id.b141));
        secondaryMap.put(R.id.b123, (KeyAction) primaryMap.get(R.id.b142));
        secondaryMap.put(R.id.b124, (KeyAction) primaryMap.get(R.id.b123));
        secondaryMap.put(R.id.b125, (KeyAction) primaryMap.get(R.id.b143));
        secondaryMap.put(R.id.b126, (KeyAction) primaryMap.get(R.id.b124));
        secondaryMap.put(R.id.b127, (KeyAction) primaryMap.get(R.id.b144));
    }

    @Override
    public final KeyAction getKeyForMode(int mode) {
        switch (mode) {
            case 1: return secondKeyboardSpec;
            case 3: return memoryStoreSpec;
            case 4: return memoryMinusSpec;
            case 5: return memoryClearSpec;
        }

        return defaultSpec;
    }

    @Override
    public final int getDefaultFocusId() {
        // Identity comparison with the map object, so this yields b034 only while buttons is
        // primaryMap. Any other value, including secondaryMap, gives b017.
        return buttons == primaryMap ? R.id.b034 : R.id.b017;
    }

    @Override
    public final String getName() {
        return "radix";
    }

    @Override
    public final void setMode(int mode) {
        // Only mode 0 selects the primary layout; every other value, including negatives, selects
        // the secondary one.
        buttons = (mode == 0) ? primaryMap : secondaryMap;
    }

    @Override
    public final boolean isRepeatable(int featureId) {
        // Each recognised feature id is handled and returns true at once. The checks are
        // independent, so their order does not change the result.
        if (featureId == R.array.feat_base) {
            AppGlobals.mainActivity.showDialog(3);
            return true;
        }

        if (featureId == R.array.feat_base_swap) {
            // Both values are read into locals before either setter runs, so the second call still
            // sees the original result radix after the first call has overwritten state.
            final int inputRadix = RadixMode.radixState.radixIndex;
            final int resultRadix = RadixMode.radixState.resultRadix;

            // A result radix of 0 is the value feat_resauto stores below. With 0, or when both
            // radices already match, there is nothing to swap, yet the feature still counts as
            // handled.
            if (resultRadix == 0 || resultRadix == inputRadix) {
                return true;
            }

            // Example: with input a and result b, the result becomes a and the input becomes b.
            // Only the second call passes true.
            RadixMode.setResultRadix(inputRadix, false);
            RadixMode.setInputRadix(resultRadix, true);

            return true;
        }

        if (featureId == R.array.feat_res) {
            AppGlobals.mainActivity.showDialog(4);
            return true;
        }

        if (featureId == R.array.feat_resauto) {
            RadixMode.setResultRadix(0, true);
            return true;
        }

        if (featureId == R.array.feat_inv) {
            // The span returned here is adjusted in place and then used only as the loop range.
            final Span span = AppGlobals.displayHelper.getSelectionRange();

            // without a selection, invert the digit before the cursor
            if (span.start == span.end && span.start > 0) {
                // Cursor at 5 with no selection becomes the range [4,5), so only character 4 is
                // flipped. At position 0 the range stays empty, nothing flips, and the message
                // below is shown.
                span.start--;
            }

            boolean inverted = false;
            // Each '0' becomes '1' and each '1' becomes '0'; other characters are skipped without
            // stopping the loop. Every replacement keeps the text length, so later indices stay
            // valid. Example: selecting "1021" yields "0120".
            for (int i = span.start; i < span.end; i++) {
                switch (AppGlobals.displayHelper.expressionField.getText().charAt(i)) {
                    case '0': {
                        AppGlobals.displayHelper.expressionField.getText().replace(i, i + 1, "1");
                        inverted = true;
                        break;
                    }
                    case '1': {
                        AppGlobals.displayHelper.expressionField.getText().replace(i, i + 1, "0");
                        inverted = true;
                        break;
                    }
                }
            }

            // Warns only when not a single character in the range was a binary digit.
            if (!inverted) {
                AppGlobals.showMessage(R.string.inv_not_accepted);
            }

            return true;
        }

        if (featureId == R.array.feat_not_exp) {
            // The pending input is committed first, and only then is "~" inserted as a token.
            AppGlobals.displayHelper.commitPending();
            AppGlobals.displayHelper.insertToken("~");
            return true;
        }

        // Returned for every feature this method does not handle itself, leaving it to the caller.
        return false;
    }
}
