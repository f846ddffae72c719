/*
 * Connects the calculator's button views to their actions and keeps the two-page keyboard strip in
 * step with them. The constructor sizes the primary and secondary pages and reads theme colours.
 * It then walks the view tree to register this object as touch and long-click listener, resolving
 * each button's KeyAction and building a character-to-key shortcut map. Taps and long presses end
 * in handleKey, which dispatches on a label resource id to edit the expression field, change
 * memory, open history or scroll between pages. Preferences land in static fields through
 * loadPreferences, which runs once with null during construction and later with the changed keys.
 * The longPressed, touchDownTime and deleteTask fields carry state between onTouch, onLongClick
 * and handleKey.
 */
package app.keypad;

import app.core.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;


import app.calc.AppGlobals;
import app.calc.ButtonRepeatTask;
import app.calc.BasicMode;
import app.calc.ExpressionEditor;
import app.calc.HistoryDbHelper;
import app.calc.HistoryStore;
import app.calc.InsetsAttachListener;
import app.calc.MemoryView;
import app.calc.Span;
import app.calc.UiTask;
import app.engine.ScientificEngine;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.android.calc.HistoryActivity;
import my.android.calc.HistoryParentActivity;
import my.android.calc.MainActivity;
import my.android.calc.MyButton;
import my.android.calc.MyScrollView;
import my.android.procalc.R;

/**
 * Handles touches, long presses and keyboard shortcuts of the calculator buttons.
 */
public final class KeyboardController implements View.OnTouchListener,
        View.OnLongClickListener {

    /**
     * Scroll targets for scrollKeyboard. OFF (-1) means "switch page": it becomes PRIMARY when the
     * scroller is away from x = 0 and SECONDARY otherwise. Any other value, such as a button
     * variant of 0, leaves the scroll position alone.
     */
    private static final int SCROLL_KEYBOARD_OFF = -1;
    private static final int SCROLL_KEYBOARD_PRIMARY = 1;
    private static final int SCROLL_KEYBOARD_SECONDARY = 2;

    public static int chosenItem;
    /**
     * Copied from hotButtonEnabled on every applyHotButton call. While true, pressing a key
     * flagged secondary makes that key the new hot button.
     */
    public static boolean autoHotButton = true;
    /**
     * Holds the "customizable_buttons" preference as read. loadPreferences stores this value minus
     * one in PrimaryKeyboard.selectedMode and resets any result of 10 or more to 0.
     */
    public static int customButtonSet = 1;
    /**
     * When true, the delete image button takes the clear key's text colour and background. It also
     * decides which key counts as the one above the arithmetic column.
     */
    public static boolean swapClearHistory = false;
    public static String bottomButtonsLayout = "zdc";
    public static boolean useVolumeButtons = true;

    public final MainActivity mainActivity;
    public final ExpressionEditor input;
    public final KeyboardLayout layout;
    /**
     * Width of one keyboard page in pixels. The container is twice this width, and scrollKeyboard
     * scrolls to this x offset to show the secondary page.
     */
    public final int displayWidth;
    /**
     * Taken from the real display, where width >= height counts as landscape, so a square display
     * is landscape. It is not updated when the constructor flips the layout mode.
     */
    public final boolean isLandscape;

    /**
     * Theme-derived look. The *TextColor fields hold resolved colour ints and the *Background
     * fields hold drawable resource ids; 0 means the theme gave nothing, and setupButtons then
     * skips that styling.
     */
    public int clearBackground = 0;
    public int arithmeticBackground = 0;
    public int clearTextColor = 0;
    public int arithmeticTextColor = 0;
    public int equalTextColor = 0;
    public int equalBackground = 0;
    public boolean showAboveArithmetic;

    /**
     * From "hotbut_usage". Values 0 and 2 keep a chosen or restored hot button. Any other value
     * makes applyHotButton use layout.getKeyForMode with this number.
     */
    public static int hotButtonUsage;
    public static boolean hotButtonEnabled = false;

    // Touch state tracking
    public boolean longPressed = false;
    /**
     * Event time of the last ACTION_DOWN, in the MotionEvent time base. ACTION_CANCEL subtracts it
     * to measure how long the touch lasted.
     */
    public long touchDownTime = 0;
    /**
     * Wall-clock time at the end of the last handled tap. It is not in the same time base as
     * touchDownTime.
     */
    public long lastTouchTime = 0;
    /**
     * Pending repeat of the delete-many key. It is replaced on each new press and removed from the
     * handler when a long-pressed button is released.
     */
    public RepeatTask deleteTask = null;
    /**
     * When set and sliding is off, an ACTION_CANCEL that arrives within 55 ms of the down event is
     * dropped instead of being treated as a tap.
     */
    public boolean ignoreQuickTap = false;
    public static boolean allowKeyboardSliding = true;

    // Keyboard shortcut map: char -> KeyAction
    public final HashMap<Character, KeyAction> keyShortcuts = new HashMap<>();

    /**
     * Order matters here. The layout must be fetched before loadPreferences, which builds the
     * hot-button preference key from the layout name. loadPreferences also needs the
     * keyboard_scroller view to exist already. setupButtons must run before the manual shortcut
     * entries so those entries take precedence.
     */
    public KeyboardController(MainActivity activity, ExpressionEditor editor, View keyboardView) {
        mainActivity = activity;
        input = editor;
        layout = AppGlobals.currentMode.getKeyboardLayout();
        // Uses the deprecated Display width and height to decide orientation. Mode 1 is landscape
        // and mode 0 is portrait.
        displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        boolean landscape = displayWidth >= activity.getWindowManager().getDefaultDisplay().getHeight();
        int orientation = landscape ? 1 : 0;
        layout.setMode(orientation);
        isLandscape = landscape;

        // null makes loadPreferences read every preference group, not only changed ones.
        loadPreferences(null);

        // Switch the layout mode when the view already holds the buttons of the current mode's extended layout
        if ((orientation == 0 && activity.findViewById(R.id.b005) != null)
                || (orientation == 1 && activity.findViewById(R.id.b030) != null)) {
            // Example: a portrait display (mode 0) whose inflated view contains b005 is switched
            // to mode 1, so the layout matches the buttons actually present.
            orientation = (orientation == 1) ? 0 : 1;
            layout.setMode(orientation);
        }

        // Load theme colors
        clearBackground = arithmeticBackground = 0;

        // One TypedValue is reused for every lookup. Each resolveAttribute call overwrites it, so
        // each result is read straight after its own successful call.
        TypedValue typedValue = new TypedValue();

        Resources res = activity.getResources();
        Resources.Theme theme = activity.getTheme();

        // resolveRefs is true, so resourceId names the colour resource and getColor turns it into
        // an ARGB int. A missing attribute leaves the target unchanged.
        if (theme.resolveAttribute(R.attr.calcButtonAltTextColor, typedValue, true)) {
            MyButton.secondaryColor = res.getColor(typedValue.resourceId);
        }
        if (theme.resolveAttribute(R.attr.calcButtonClearTextColor, typedValue, true)) {
            clearTextColor = res.getColor(typedValue.resourceId);
        }
        if (theme.resolveAttribute(R.attr.calcButtonArithmeticTextColor, typedValue, true)) {
            arithmeticTextColor = res.getColor(typedValue.resourceId);
        }
        if (theme.resolveAttribute(R.attr.calcButtonClearBackground, typedValue, true)) {
            clearBackground = typedValue.resourceId;
        }
        if (theme.resolveAttribute(R.attr.calcButtonArithmeticBackground, typedValue, true)) {
            arithmeticBackground = typedValue.resourceId;
        }
        if (theme.resolveAttribute(R.attr.calcButtonEqualTextColor, typedValue, true)) {
            equalTextColor = res.getColor(typedValue.resourceId);
        }
        if (theme.resolveAttribute(R.attr.calcButtonEqualBackground, typedValue, true)) {
            equalBackground = typedValue.resourceId;
        }
        // This lookup does not resolve references, so the raw data is read as a boolean: any
        // non-zero value enables the colouring of the key above the arithmetic keys.
        if (theme.resolveAttribute(R.attr.calcButtonAboveArithmeticInclude, typedValue, false)) {
            showAboveArithmetic = typedValue.data != 0;
        }

        // Treated as a percentage, with 100 as the fallback. setupButtons widens the delete icon's
        // padding by (100 - baseTextSize) percent.
        if (theme.resolveAttribute(R.attr.calcButtonTextSizeShift, typedValue, true)) {
            MyButton.baseTextSize = typedValue.data;
        } else {
            MyButton.baseTextSize = 100;
        }

        // Set keyboard layout dimensions
        View container = activity.findViewById(R.id.keyboard_container);
        // The container spans two display widths so the primary and secondary pages sit side by
        // side inside the horizontal scroller, each exactly one display wide.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = displayWidth * 2;
        container.setLayoutParams(params);

        View primary = activity.findViewById(R.id.keyboard_primary);
        params = primary.getLayoutParams();
        params.width = displayWidth;
        primary.setLayoutParams(params);

        View secondary = activity.findViewById(R.id.keyboard_secondary);
        // The secondary page is forced visible because scrolling to displayWidth must land on it.
        secondary.setVisibility(View.VISIBLE);
        params = secondary.getLayoutParams();
        params.width = displayWidth;
        secondary.setLayoutParams(params);

        keyShortcuts.clear();
        // Fills keyShortcuts from every button label. The entries added below overwrite whatever
        // setupButtons put for those characters.
        setupButtons(keyboardView);

        if (keyShortcuts.containsKey('.')) {
            // Lets a typed comma act like the decimal point key, but only when some button claimed
            // '.'.
            keyShortcuts.put(',', keyShortcuts.get('.'));
        }

        // Backspace goes to the delete key and char 32, the space character, opens history. Any
        // key that claimed '?' through its label loses it.
        keyShortcuts.put('\b', layout.findKeyByAction(R.array.feat_del));
        keyShortcuts.put((char) 32, layout.findKeyByAction(R.array.feat_open_his));
        keyShortcuts.remove('?');

        // The insets listener is attached only on API level 30 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            keyboardView.addOnAttachStateChangeListener(new InsetsAttachListener(1, this));
        }
    }

    /**
     * Each block runs when changedPrefs is null (full load) or contains one of its preference
     * keys, so a partial update only touches the settings that changed.
     */
    public final void loadPreferences(Hashtable<String, String> changedPrefs) {

        if (changedPrefs == null || changedPrefs.containsKey("hotbut_usage")
                || changedPrefs.containsKey("allow_keyboard_sliding")) {

            // Reset before reading: with sliding off, the hot button stays disabled and usage 1
            // picks the layout's default key. Scroll snapping on MyScrollView follows the sliding
            // setting.
            hotButtonEnabled = false;
            hotButtonUsage = 1;
            allowKeyboardSliding = AppGlobals.sharedPrefs.getBoolean("allow_keyboard_sliding", false);
            ((MyScrollView) mainActivity.findViewById(R.id.keyboard_scroller)).snapEnabled = allowKeyboardSliding;

            KeyAction hotButtonSource = null;

            if (allowKeyboardSliding) {
                // Integer.parseInt throws NumberFormatException if the stored string is not a
                // number.
                hotButtonUsage = Integer.parseInt(AppGlobals.sharedPrefs.getString("hotbut_usage", "0"));
                // Usage 0 enables automatic hot-button changes; usage 2 keeps them off but still
                // restores the saved button. Other values leave hotButtonSource null, so
                // applyHotButton chooses the key for that usage.
                if (hotButtonUsage == 0 || hotButtonUsage == 2) {
                    hotButtonEnabled = false;
                    if (hotButtonUsage == 0) {
                        hotButtonEnabled = true;
                    }
                    // The saved button is restored only on a full load. A preference change passes
                    // null, so applyHotButton falls back to layout.getKeyForMode.
                    if (changedPrefs == null) {
                        // Restore last used hot button
                        SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
                        // Reads the per-layout key that applyHotButton writes to the activity's
                        // private preferences.
                        String lastHotButtonTitle = prefs.getString("hot_button_" + layout.getName() + "_title", null);
                        if (lastHotButtonTitle != null) {
                            // Find KeyAction with matching label
                            Collection<KeyAction> values = layout.buttons.values();
                            Iterator<KeyAction> iterator = values.iterator();
                            // Linear search over the layout's keys. The first non-null key whose
                            // label equals the saved title wins; with no match the source stays
                            // null.
                            while (true) {
                                if (iterator.hasNext()) {
                                    KeyAction key = iterator.next();
                                    if (key != null && lastHotButtonTitle.equals(KeyAction.getLabel(key.labelRes))) {
                                        hotButtonSource = key;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Runs even when sliding is off, in which case usage 1 selects the layout's key for
            // mode 1.
            applyHotButton(hotButtonSource, false);
        }

        if (changedPrefs == null || changedPrefs.containsKey("customizable_buttons")) {
            customButtonSet = Integer
                    .parseInt(AppGlobals.sharedPrefs.getString("customizable_buttons", "0"));

            // These are static structures shared through PrimaryKeyboard, so the swaps below
            // change them for every user of that class.
            boolean[] specialBoolean = PrimaryKeyboard.lockedFlags;
            int[][] customButtons = PrimaryKeyboard.pairedButtonIds;
            HashMap<Integer, KeyAction> normalButtons = PrimaryKeyboard.normalButtons;

            // Work is done only when the chosen set differs from the one already applied. A
            // selectedMode of -1 means no pair has been promoted yet, so there are no flags to put
            // back.
            if (customButtonSet - 1 != PrimaryKeyboard.selectedMode) {
                if (PrimaryKeyboard.selectedMode != -1) {
                    // Gives the previously promoted pair back the secondary flags saved in
                    // lockedFlags before they were cleared.
                    normalButtons.get(customButtons[PrimaryKeyboard.selectedMode][0]).secondary = specialBoolean[0];
                    normalButtons.get(customButtons[PrimaryKeyboard.selectedMode][1]).secondary = specialBoolean[1];
                }

                PrimaryKeyboard.selectedMode = customButtonSet - 1;
                // Example: a setting of 11 gives 10, which is reset to pair 0.
                if (PrimaryKeyboard.selectedMode >= 10) PrimaryKeyboard.selectedMode = 0;

                KeyAction buttonTreeModeSetting = normalButtons.get(customButtons[PrimaryKeyboard.selectedMode][0]);
                KeyAction buttonTreeExpressionStart = normalButtons.get(customButtons[PrimaryKeyboard.selectedMode][1]);
                // Saves the new pair's secondary flags, then clears them. While promoted, these
                // keys do not trigger the automatic hot-button change in handleKey.
                specialBoolean[0] = buttonTreeModeSetting.secondary;
                specialBoolean[1] = buttonTreeExpressionStart.secondary;
                buttonTreeModeSetting.secondary = false;
                buttonTreeExpressionStart.secondary = false;

                // The chosen pair takes slots b014/b024 on the normal page and b016/b026 on the
                // shift page.
                normalButtons.put(R.id.b014, buttonTreeModeSetting);
                normalButtons.put(R.id.b024, buttonTreeExpressionStart);

                HashMap<Integer, KeyAction> shiftButtons = PrimaryKeyboard.shiftButtons;
                shiftButtons.put(R.id.b016, buttonTreeModeSetting);
                shiftButtons.put(R.id.b026, buttonTreeExpressionStart);

                // Update toggle state for shift key
                KeyAction buttonShift = shiftButtons.get(R.id.b000);
                // Throws NullPointerException if the shift map has no entry for b000. The toggle
                // is on for every pair except pair 0.
                Objects.requireNonNull(buttonShift);
                buttonShift.toggle = PrimaryKeyboard.selectedMode != 0;
            }
        }

        if (changedPrefs == null || changedPrefs.containsKey("swap_c_hist")) {
            swapClearHistory = AppGlobals.sharedPrefs.getBoolean("swap_c_hist", true);
        }

        if (changedPrefs == null || changedPrefs.containsKey("bottom_buttons_layout")) {
            bottomButtonsLayout = AppGlobals.sharedPrefs.getString("bottom_buttons_layout", "zdc");
        }

        if (changedPrefs == null || changedPrefs.containsKey("use_volume_buttons")) {
            useVolumeButtons = AppGlobals.sharedPrefs.getBoolean("use_volume_buttons", true);
        }

        if (changedPrefs == null || changedPrefs.containsKey("show_buttons_upper_labels")) {
            String labelMode = AppGlobals.sharedPrefs.getString("show_buttons_upper_labels", "2");
            // "0" hides the upper labels, "2" shows them compactly, and any other value such as
            // "1" shows them in full.
            MyButton.showSecondary = !"0".equals(labelMode);
            MyButton.compactMode = "2".equals(labelMode);
        }

        if (changedPrefs == null || changedPrefs.containsKey("use_divmult_labels")) {
            // A stored "0" sets useAsciiSymbols to true. handleKey then wraps selections with the
            // ÷ and × signs instead of / and *.
            boolean pref = AppGlobals.sharedPrefs.getString("use_divmult_labels", "0").equals("0");
            KeyAction.useAsciiSymbols = pref;
        }
    }

    /**
     * Returns true, after showing dialog 8, while "ASK_use_volume_buttons" has never been stored.
     * The cursor-move features skip their move in that case, so the first such press only brings
     * up the dialog.
     */
    public final boolean checkVolumeSetup() {
        if (!AppGlobals.sharedPrefs.contains("ASK_use_volume_buttons")) {
            mainActivity.showDialog(8);
            return true;
        }
        return false;
    }

    /**
     * Falls back to layout.getKeyForMode(hotButtonUsage) when no key is given or usage is neither
     * 0 nor 2. If that fallback is the hot-button info key, automatic replacement is switched on
     * so the first secondary key pressed takes its place.
     */
    public final void applyHotButton(KeyAction newHotButton, boolean animate) {

        autoHotButton = hotButtonEnabled;

        if (newHotButton == null
                || (hotButtonUsage != 0 && hotButtonUsage != 2)) {
            newHotButton = layout.getKeyForMode(hotButtonUsage);
            if (newHotButton.labelRes == R.array.feat_hotbut_info) {
                autoHotButton = true;
            }
        }

        // Save last hot button
        SharedPreferences preferences = mainActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        String key = "hot_button_" + layout.getName() + "_title";
        String text = KeyAction.getLabel(newHotButton.labelRes);
        prefEditor.putString(key, text);
        // commit writes synchronously, and the label is saved even when no hot-button view exists
        // on screen.
        prefEditor.commit();

        // Update the hot button in the layout
        int hotButtonId = layout.getDefaultFocusId();
        // The hot button is whichever MyButton sits at the layout's default focus id.
        // requestLayout makes the view pick up the new key.
        MyButton hotButton = mainActivity.findViewById(hotButtonId);
        if (hotButton != null) {
            hotButton.key = newHotButton;
            hotButton.requestLayout();

            if (animate) {
                hotButton.setPressed(true);
                // Gives visual feedback: the button is shown pressed, and a ButtonRepeatTask built
                // with the button and 1000 runs one second later.
                AppGlobals.uiHandler.postDelayed(new ButtonRepeatTask(hotButton, 1000), 1000);
            }
        }
    }

    /**
     * Walks the view tree recursively, so buttons nested at any depth are configured. The display
     * metrics are cached in AppGlobals on first use, and maxMetric is the longer screen side in
     * pixels, which picks padding tiers.
     */
    public final void setupButtons(View parent) {

        if (AppGlobals.displayMetrics == null) {
            AppGlobals.displayMetrics = new DisplayMetrics();
            AppGlobals.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(AppGlobals.displayMetrics);
        }
        DisplayMetrics metrics = AppGlobals.displayMetrics;
        int maxMetric = Math.max(metrics.heightPixels, metrics.widthPixels);

        // Configure the buttons' various properties.
        View childView;
        int childCount = ((ViewGroup) parent).getChildCount();
        // The loop index is only the child position within the current group.
        for (int htmlHexColor = 0; htmlHexColor < childCount; htmlHexColor++) {
            childView = ((ViewGroup) parent).getChildAt(htmlHexColor);
            // Containers are made non-focusable and searched further. Only MyButton and
            // ImageButton leaves get the listeners.
            if (childView instanceof ViewGroup) {
                childView.setFocusable(false);
                setupButtons(childView);
            } else if (childView instanceof MyButton || childView instanceof ImageButton) {
                childView.setHapticFeedbackEnabled(false);
                childView.setOnTouchListener(this);
                childView.setOnLongClickListener(this);
                if (childView instanceof MyButton button) {
                    // Resolve key for this button view
                    KeyAction key = layout.resolveKey(childView.getId());
                    button.key = key;

                    // Build keyboard shortcut map
                    String keyLabel = KeyboardLayout.getDisplayText(button.key.labelRes);
                    // Shortcut rule for the first lowercase character of the label (clear and
                    // history are skipped). A one-character label always takes the character over
                    // an earlier entry. A longer label only takes it if it is still free. Example:
                    // "cot" after "cos" keeps 'c' on "cos", but a key labelled "c" would replace
                    // it.
                    if (keyLabel != null && keyLabel.length() > 0) {
                        int res = key.labelRes;
                        if (res != R.array.feat_clear && res != R.array.feat_open_his) {
                            String label = keyLabel.toLowerCase();
                            if (keyShortcuts.containsKey(label.charAt(0))) {
                                if (label.length() == 1) {
                                    keyShortcuts.remove(label.charAt(0));
                                } else {
                                    key = null;
                                }
                            }
                            if (key != null) {
                                keyShortcuts.put(label.charAt(0), key);
                            }
                        }
                    }

                    // Apply special colors
                    int feature = button.key.labelRes;
                    // Clear colours apply only when the theme gives a clear text colour; the
                    // background is set only inside that case.
                    if (feature == R.array.feat_clear) {
                        if (clearTextColor != 0) {
                            button.setTextColor(clearTextColor);
                            if (clearBackground != 0) {
                                childView.setBackgroundResource(clearBackground);
                            }
                        }
                    }
                    // Applies only in mode index 0. The key above the arithmetic column is clear
                    // when swapClearHistory is set and history otherwise, and only in portrait
                    // with showAboveArithmetic; in other cases the comparison value is 0. Because
                    // this runs after the clear styling, a clear key in that spot ends up with the
                    // arithmetic colours.
                    if (AppGlobals.getModeIndex() == 0
                            && (feature == ((showAboveArithmetic && !isLandscape) ? (swapClearHistory ? R.array.feat_clear : R.array.feat_open_his) : 0)
                            || feature == R.array.feat_div || feature == R.array.feat_mul
                            || feature == R.array.feat_minus || feature == R.array.feat_plus)) {
                        if (arithmeticTextColor != 0) {
                            button.setTextColor(arithmeticTextColor);
                        }
                        if (arithmeticBackground != 0) {
                            childView.setBackgroundResource(arithmeticBackground);
                        }
                    }
                    if (feature == R.array.feat_result) {
                        if (equalTextColor != 0) {
                            button.setTextColor(equalTextColor);
                            if (equalBackground != 0) {
                                childView.setBackgroundResource(equalBackground);
                            }
                        }
                    }

                    // Wider text padding on screens whose longer side exceeds 1700 px.
                    if (maxMetric > 1700) {
                        button.setPadding(20, 9, 20, 9);
                    }
                } else if (childView instanceof ImageButton imageButton) {
                    Button keyToCopyColorOf = mainActivity.findViewById(R.id.b001);
                    // The delete icon takes its tint from b001's default text colour unless the
                    // clear colour is swapped in, so b001 must exist in the activity.
                    int colorToUse = (swapClearHistory && clearTextColor != 0) ? clearTextColor : keyToCopyColorOf.getTextColors()
                            .getDefaultColor();

                    if (swapClearHistory && clearBackground != 0) {
                        imageButton.setBackgroundResource(clearBackground);
                    }

                    // Larger screens get the xxhdpi icon and padding by tier. Example: maxMetric
                    // 2400 uses 55/50/55/50. At 900 px or less, the drawable and padding from the
                    // layout are kept.
                    if (maxMetric > 900) {
                        imageButton.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_input_delete_xxhdpi));
                        if (maxMetric > 2800) {
                            imageButton.setPadding(65, 60, 65, 60);
                        } else if (maxMetric > 2300) {
                            imageButton.setPadding(55, 50, 55, 50);
                        } else if (maxMetric > 1700) {
                            imageButton.setPadding(45, 40, 45, 40);
                        } else if (maxMetric > 1200) {
                            imageButton.setPadding(30, 30, 30, 30);
                        } else {
                            imageButton.setPadding(17, 25, 17, 25);
                        }
                        if (MyButton.baseTextSize != 0) {
                            // Each side grows by AppSettings.percentOf(100 - baseTextSize, side).
                            // The first argument is 0 at the default size of 100.
                            imageButton.setPadding(
                                    imageButton.getPaddingLeft() + (int) AppSettings.percentOf(100 - MyButton.baseTextSize, imageButton.getPaddingLeft()),
                                    imageButton.getPaddingTop() + (int) AppSettings.percentOf(100 - MyButton.baseTextSize, imageButton.getPaddingTop()),
                                    imageButton.getPaddingRight() + (int) AppSettings.percentOf(100 - MyButton.baseTextSize, imageButton.getPaddingRight()),
                                    imageButton.getPaddingBottom() + (int) AppSettings.percentOf(100 - MyButton.baseTextSize, imageButton.getPaddingBottom())
                            );
                        }
                    }
                    // LightingColorFilter multiplies the RGB by the mul colour and adds the add
                    // colour. With mul transparent (0), the icon's RGB becomes exactly colorToUse
                    // while its alpha shape is kept.
                    imageButton.setColorFilter(new LightingColorFilter(Color.TRANSPARENT, colorToUse));
                    imageButton.setFocusable(false);
                }
            }
        }
    }

    /**
     * feature is a label resource id: labelRes for taps and altLabelRes for long presses. Returns
     * false for 0, and for a plain key with no display text. Otherwise returns true, and the
     * caller records that value as the long-press result.
     */
    public final boolean handleKey(int feature, KeyAction button, View origin) {

        if (feature == 0) return false;

        boolean inputValue = true;

        // For features the layout reports as repeatable, none of the branches below run. Only the
        // scroll, hot-button and info-dialog steps after the dispatch take place.
        if (!layout.isRepeatable(feature)) {

            if (feature == R.array.feat_open_br) {
                EditText field = input.expressionField;
                input.commitPending();
                Span selection = input.getSelectionRange();
                if (selection.start == selection.end) {
                    String expression = field.getText().toString();
                    // With no selection, the first operandEndPattern match in the text before the
                    // cursor gets a '(' inserted at its start. The cursor moves one place right,
                    // clamped to the text length. With a selection, or with no match, nothing
                    // changes.
                    Matcher operandEndMatcher = ExpressionEditor.operandEndPattern.matcher(expression).region(0, selection.start);
                    if (operandEndMatcher.find()) {
                        field.setText(
                                expression.substring(0, operandEndMatcher.start()) + '(' + expression.substring(operandEndMatcher.start()));
                        selection.start++;
                        if (selection.start > field.length()) {
                            selection.start = field.length();
                        }
                        field.setSelection(selection.start, selection.start);
                    }
                }
            } else if (feature == R.array.feat_close_all_br) {
                input.closeParentheses();
            } else if (feature == R.array.feat_exp_div) {
                input.wrapSelection(KeyAction.useAsciiSymbols ? "\u00F7" : "/");
            } else if (feature == R.array.feat_exp_mul) {
                input.wrapSelection(KeyAction.useAsciiSymbols ? "\u00D7" : "*");
            } else if (feature == R.array.feat_change_sign) {
                // Toggle the sign of the operand before the cursor
                EditText inputField = input.expressionField;
                input.commitPending();
                Span selection = input.getSelectionRange();
                if (selection.start != selection.end) {
                    // A selection collapses to its end so the sign change works on the operand
                    // just before the cursor.
                    selection.start = selection.end = inputField.getSelectionEnd();
                }
                String expression = inputField.getText().toString();
                Matcher firstMatcher = ExpressionEditor.signedNumberPattern.matcher(expression).region(0, selection.start);
                if (firstMatcher.find()) {
                    StringBuilder changed = new StringBuilder(expression);
                    int start = firstMatcher.start();
                    // Acts on the first signedNumberPattern match before the cursor. '+' becomes
                    // '-'. A leading '-' is removed and the cursor moves back one. Any other
                    // character gets a '-' inserted and the cursor moves forward one.
                    switch (changed.charAt(start)) {
                        case '+':
                            changed.setCharAt(start, '-');
                            break;
                        case '-':
                            char previous = start > 0 ? changed.charAt(start - 1) : ' ';
                            // A '-' right after E, ')', '%', '!' or π is turned into '+' instead
                            // of removed. Example: "3E-5" becomes "3E+5" rather than "3E5".
                            if (start != 0 && (previous == 'E' || previous == ')' || previous == '%' || previous == '!' || previous == '\u03C0')) {
                                changed.setCharAt(start, '+');
                            } else {
                                changed.deleteCharAt(start);
                                selection.start--;
                            }
                            break;
                        default:
                            changed.insert(start, '-');
                            selection.start++;
                            break;
                    }
                    inputField.setText(changed.toString());
                    inputField.setSelection(selection.start, selection.start);
                }
            } else if (feature == R.array.feat_1_x) {
                input.closeParentheses();
                // Parentheses are closed first so "1/" applies to the whole expression typed so
                // far.
                input.insertFunction("1/");
            } else if (feature == R.array.feat_dms) {
                // The labelled block lets the insert case abandon the edit with break when no next
                // mark exists.
                finaltype:
                {
                    Character[] symbols = ExpressionEditor.dmsSymbols;
                    EditText edit = input.expressionField;
                    input.commitPending();
                    Span span = input.getSelectionRange();
                    if (span.start != span.end) {
                        span.start = span.end = edit.getSelectionEnd();
                    }
                    String expression = edit.getText().toString();
                    Matcher dmsMatcher = ExpressionEditor.dmsPattern.matcher(expression).region(0, span.start);
                    // Cycle the unit mark before the cursor through degrees, minutes and seconds
                    if (dmsMatcher.find()) {
                        // Scans the first dmsPattern match before the cursor. lastType holds the
                        // type of the last unit mark (0 degrees, 1 minutes, 2 seconds) and
                        // secondType the type of the mark before it; -1 means none.
                        int lastType = -1;
                        int secondType = -1;
                        for (int i = dmsMatcher.start(); i < dmsMatcher.end(); i++) {
                            switch (expression.charAt(i)) {
                                case 'd':
                                case '\u00B0':
                                    secondType = lastType;
                                    lastType = 0;
                                    break;
                                case 'm':
                                case '\u2032':
                                    secondType = lastType;
                                    lastType = 1;
                                    break;
                                case 's':
                                case '\u2033':
                                    secondType = lastType;
                                    lastType = 2;
                                    break;
                            }
                        }
                        StringBuilder newText = new StringBuilder(expression);
                        // If the character before the cursor is a unit mark, it is removed and
                        // replaced by the next type. When dmsSymbols has 0 at that index, the
                        // index secondType + 1 is used instead.
                        char symbol = newText.charAt(span.start - 1);
                        switch (symbol) {
                            case 'd':
                            case 'm':
                            case 's':
                            case '\u00B0':
                            case '\u2032':
                            case '\u2033':
                                newText.delete(span.start - 1, span.start);
                                lastType++;
                                if (symbols[lastType] == 0) {
                                    lastType = secondType + 1;
                                }
                                break;
                            default:
                                // Otherwise the next type is inserted at the cursor, which moves
                                // past it. Example: in "12°30" with the cursor at the end,
                                // lastType 0 leads to the mark at index 1 being appended. If that
                                // slot is 0, the text is left unchanged.
                                span.start++;
                                lastType++;
                                if (symbols[lastType] == 0) {
                                    break finaltype;
                                }
                                break;
                        }
                        newText.insert(span.start - 1, symbols[lastType]);
                        edit.setText(newText.toString());
                        edit.setSelection(span.start, span.start);
                    }
                }
            } else if (feature == R.array.feat_dms_mode) {
                // Toggles between result modes 0 and 1. The result and memory display are then
                // refreshed so they show the new format.
                ScientificEngine.dmsResultMode = ScientificEngine.dmsResultMode == 0 ? 1 : 0;
                input.updateResult();
                AppGlobals.memoryView.refresh();
                AppGlobals.showMessage(R.string.button_changed_result_mode);
            } else if (feature == R.array.feat_open_his) {
                if (!HistoryStore.isEmpty()) {
                    // History opens only when HistoryStore reports entries; request code 0 is used
                    // for the returned result.
                    mainActivity.startActivityForResult(new Intent(mainActivity, HistoryParentActivity.class), 0);
                } else {
                    AppGlobals.showMessage(R.string.historyisempty);
                }
            } else if (feature == R.array.feat_get_last_his) {
                Cursor itemCursor = null;
                Cursor c = null;
                try {
                    // Reads only the newest row (highest _id). An empty cursor is closed at once,
                    // and a cursor with a row is closed in the finally block.
                    itemCursor = AppGlobals.getDatabase().query("history", null, null,
                            null, null, null, "_id DESC", "1");
                    if (itemCursor != null && itemCursor.moveToFirst()) {
                        c = itemCursor;
                    } else if (itemCursor != null) {
                        itemCursor.close();
                        itemCursor = null;
                    }
                    if (c != null) {
                        // While a result is shown, the input is cleared and the stored expression
                        // is put in its place. Otherwise the stored result is inserted at the
                        // cursor. The time prefix is stripped in both cases.
                        if (input.resultShown) {
                            input.clearInput();
                            String expressionText = HistoryDbHelper.getColumnString(c, "expression");
                            input.insertToken(HistoryActivity.stripTimePrefix(expressionText));
                        } else {
                            String resultText = HistoryDbHelper.getColumnString(c, "result");
                            input.insertValue(HistoryActivity.stripTimePrefix(resultText));
                        }
                        input.getExpression(true);
                    } else {
                        AppGlobals.showMessage(R.string.historyisempty);
                    }
                } finally {
                    if (c != null) {
                        itemCursor.close();
                    }
                }
            } else if (feature == R.array.feat_mr) {
                // Recall inserts the memory formatted with formatValue(false); an empty memory
                // only shows a message.
                if (AppGlobals.memoryView.value == null) {
                    AppGlobals.showMessage(R.string.memoryisempty);
                } else {
                    input.insertValue(AppGlobals.memoryView.formatValue(false));
                }
            } else if (feature == R.array.feat_mp) {
                // M+ evaluates the current input and does nothing if the result is null. Empty
                // memory starts from zero before the add. Example: memory 5 and result 3 give 8.
                BigDecimal result = input.updateResult();
                MemoryView memory = AppGlobals.memoryView;
                if (result != null) {
                    if (memory.value == null) {
                        memory.setValue(BigDecimal.ZERO);
                    }
                    memory.value = ((BigDecimal) memory.value).add(result);
                    memory.refresh();
                }
                if (result != null) {
                    input.focusInput();
                    AppGlobals.showToast(
                            "M+ (" + AppGlobals.memoryView.formatValue(true) + ")");
                }
            } else if (feature == R.array.feat_mc) {
                // MC sets the memory to null, which the recall and add paths read as "empty".
                if (AppGlobals.memoryView.value == null) {
                    AppGlobals.showMessage(R.string.memoryisempty);
                } else {
                    AppGlobals.memoryView.value = null;
                    AppGlobals.memoryView.refresh();
                    AppGlobals.showToast("MC");
                }
            } else if (feature == R.array.feat_ms) {
                // MS replaces the memory with the current result and leaves it unchanged when
                // evaluation returns null.
                BigDecimal result = input.updateResult();
                if (result != null) {
                    AppGlobals.memoryView.setValue(result);
                    input.focusInput();
                    AppGlobals.showToast(
                            "MS (" + AppGlobals.memoryView.formatValue(true) + ")");
                }
            } else if (feature == R.array.feat_mm) {
                // M- adds the negated result. Example: memory 8 and result 3 give 5; empty memory
                // and result 3 give -3.
                BigDecimal result = input.updateResult();
                if (result != null) {
                    MemoryView memory = AppGlobals.memoryView;
                    BigDecimal negated = result.negate();
                    if (memory.value == null) {
                        memory.setValue(BigDecimal.ZERO);
                    }
                    memory.value = ((BigDecimal) memory.value).add(negated);
                    memory.refresh();
                    input.focusInput();
                    AppGlobals.showToast(
                            "M- (" + AppGlobals.memoryView.formatValue(true) + ")");
                }
            } else if (feature == R.array.feat_dot) {
                // Insert decimal separator
                input.insertToken(ExpressionEditor.fractionSeparator.toString());
            } else if (feature == R.array.feat_clear) {
                // The expression is saved to history before it is cleared. In time mode, one press
                // leaves "time:", and a press on exactly "time:" empties the field.
                input.autoSaveHistory(true);
                if (!AppSettings.timeMode || input.expressionField.getText().toString()
                        .equals("time:")) {
                    input.clearInput();
                } else {
                    input.clearInput();
                    input.insertToken("time:");
                }
                AppGlobals.infoPanel.updateDisplay();
            } else if (feature == R.array.feat_del) {
                Matcher bestFunctionMatcher;
                Span original = input.getSelectionRange();
                EditText field = input.expressionField;
                // With a result shown and the whole text selected, delete acts like clear, keeping
                // "time:" in time mode.
                if (input.resultShown && original.start == 0 && original.end == field.getText().length()) {
                    if (AppSettings.timeMode) {
                        input.clearInput();
                        input.insertToken("time:");
                    } else {
                        input.clearInput();
                    }
                } else {
                    Pattern pattern = ExpressionEditor.functionNamePattern;
                    Matcher secondFunctionMatcher = null;
                    bestFunctionMatcher = null;
                    original = input.getSelectionRange();
                    // deleteSelection returning true means a selection was removed. Otherwise,
                    // with the cursor past position 0, one function name or one character before
                    // the cursor is deleted.
                    if (!input.deleteSelection() && original.start > 0) {
                        input.commitPending();
                        Span newLocation = input.getSelectionRange();
                        String expression = field.getText().toString();
                        secondFunctionMatcher = pattern.matcher(expression).region(0, newLocation.end);
                        // Find the longest function name that ends at or right after the cursor
                        while (true) {
                            // Searches for the first function-name match before the cursor. It
                            // keeps widening the region to one character past the match end while
                            // each new first match is strictly longer. It stops at no match, a
                            // match that is not longer, or a match that reaches the end of the
                            // text.
                            Matcher thirdFunctionMatcher = secondFunctionMatcher;
                            if (!thirdFunctionMatcher.find()
                                    || bestFunctionMatcher != null && bestFunctionMatcher.end() - bestFunctionMatcher.start() >= thirdFunctionMatcher.end() - thirdFunctionMatcher.start()) {
                                break;
                            }
                            bestFunctionMatcher = thirdFunctionMatcher;
                            if (thirdFunctionMatcher.end() == expression.length()) {
                                break;
                            }
                            secondFunctionMatcher = pattern.matcher(expression).region(0, thirdFunctionMatcher.end() + 1);
                        }
                        if (bestFunctionMatcher != null) {
                            StringBuilder expressionBuilder = new StringBuilder(expression);
                            // The cursor keeps its distance from the end of the text. Example: in
                            // a 10-character text with a match at 2..5, newPosition is 5, the text
                            // shrinks to 7, and the cursor lands at 2.
                            int newPosition = expressionBuilder.length() - bestFunctionMatcher.end();
                            expressionBuilder.delete(bestFunctionMatcher.start(), bestFunctionMatcher.end());
                            field.setText(expressionBuilder);
                            field.setSelection(expressionBuilder.length() - newPosition, expressionBuilder.length() - newPosition);
                        } else {
                            // A grouping separator right before the cursor is deleted together
                            // with the character before it. Example: with ',' as separator,
                            // "1,234" and the cursor at 2 become "234".
                            if (newLocation.start > 1
                                    && ExpressionEditor.groupingSeparators[ExpressionEditor.groupingSeparatorIndex].length() > 0
                                    && expression
                                    .charAt(newLocation.start - 1) == ExpressionEditor.groupingSeparators[ExpressionEditor.groupingSeparatorIndex]
                                    .charAt(0)) {
                                field.getText().delete(newLocation.start - 1, newLocation.start);
                                field.setSelection(--newLocation.start);
                            }
                            field.getText().delete(newLocation.start - 1, newLocation.start);
                        }
                    } else {
                        // Reached after a selection was deleted or at position 0; only pending
                        // input is committed.
                        input.commitPending();
                    }
                }
            } else if (feature == R.array.feat_del_many) {
                // One token is deleted now, then a RepeatTask (mode 0) runs after 600 ms. Any
                // earlier pending repeat is cancelled first so only one runs. onTouch cancels it
                // on release.
                input.deleteLastToken();
                if (deleteTask != null) {
                    AppGlobals.uiHandler.removeCallbacks(deleteTask);
                }
                deleteTask = new RepeatTask(this, origin, 0);
                AppGlobals.uiHandler.postDelayed(deleteTask, 600);
            } else if (feature == R.array.feat_result) {
                input.evaluate();
            } else if (feature == R.array.feat_custbut_info) {
                mainActivity.showDialog(16);
            } else if (feature == R.array.feat_hotbut_info) {
                scrollKeyboard(SCROLL_KEYBOARD_SECONDARY, true);
                mainActivity.showDialog(1);
            } else if (feature == R.array.feat_prim_kbd) {
                scrollKeyboard(SCROLL_KEYBOARD_PRIMARY, true);
            } else if (feature == R.array.feat_second_kbd) {
                scrollKeyboard(SCROLL_KEYBOARD_SECONDARY, true);
            } else if (feature == R.array.feat_menu) {
                if (mainActivity != null) {
                    // openOptionsPanel is called only when the activity reference is present.
                    mainActivity.openOptionsPanel();
                }
            } else if (feature == R.array.feat_to_left) {
                if (!checkVolumeSetup()) {
                    input.moveCursor(true, true);
                }
            } else if (feature == R.array.feat_to_right) {
                if (!checkVolumeSetup()) {
                    input.moveCursor(false, true);
                }
            } else if (feature == R.array.feat_to_begin) {
                if (!checkVolumeSetup()) {
                    input.moveCursor(true, true);
                    // Jump to start or end takes one step now and then posts a RepeatTask (mode 1
                    // or 2) at once to continue.
                    AppGlobals.uiHandler.postDelayed(new RepeatTask(this, origin, 1), 0);
                }
            } else if (feature == R.array.feat_to_end) {
                if (!checkVolumeSetup()) {
                    input.moveCursor(false, true);
                    AppGlobals.uiHandler.postDelayed(new RepeatTask(this, origin, 2), 0);
                }
            } else if (feature == R.array.feat_to_deg || feature == R.array.feat_to_rad) {
                SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
                // "0" stores radians and "1" degrees. The editor then reloads all its preferences
                // so the next result uses the new unit.
                editor.putString("trigonometric_unit", feature == R.array.feat_to_rad ? "0" : "1");
                editor.commit();
                input.applyPreferences(null);
                AppGlobals.infoPanel.updateDisplay();
                AppGlobals.showMessage(feature == R.array.feat_to_rad ? R.string.set_radians : R.string.set_degrees);
            } else if (feature == R.array.feat_time) {
                input.toggleTimeMode();
            } else {
                // When a result is shown: a shifted key continues from the result. A fully
                // selected text, or selectResult being off, starts a new expression (with "time:"
                // in time mode). Otherwise the result is continued.
                if (input.resultShown) {
                    Span selection = input.getSelectionRange();

                    if (button.shifted) {
                        input.getExpression(true);
                    } else if (selection.start == 0 && selection.end == input.expressionField.getText().length() || !input.selectResult) {

                        // Start a new expression instead of continuing the shown result
                        input.clearInput();
                        if (AppSettings.timeMode) {
                            input.insertToken("time:");
                        }
                    } else {
                        input.getExpression(true);
                    }
                }
                // Keys without display text insert nothing and make handleKey return false, so a
                // long press on them is not consumed.
                String buttonValue = KeyboardLayout.getDisplayText(feature);
                if (buttonValue != null) {
                    input.insertToken(buttonValue);
                    inputValue = true;
                } else {
                    inputValue = false;
                }
            }
        }

        // Runs for every feature. Variant 1 shows the primary page, 2 the secondary page, -1 the
        // other page, and other values do not scroll.
        scrollKeyboard(button.variant, true);
        // Only keys flagged secondary replace the hot button, with the pressed animation, and only
        // while autoHotButton is on.
        if (button.secondary && autoHotButton) {
            applyHotButton(button, true);
        }
        // The square-root tip appears on each sqrt or cbrt press until the
        // "state_sqrt_info_disabled" flag exists.
        if ((feature == R.array.feat_sqrt || feature == R.array.feat_cbrt) && !AppGlobals.sharedPrefs.contains("state_sqrt_info_disabled")) {
            mainActivity.showDialog(13);
        }
        boolean isTrigFunction = feature == R.array.feat_sin || feature == R.array.feat_cos
                || feature == R.array.feat_tan || feature == R.array.feat_cot;
        if (isTrigFunction && !AppGlobals.sharedPrefs.contains("state_deg_rad_info_disabled")) {
            mainActivity.showDialog(15);
        }
        // Any angle-related key turns on the mode indicator, but only when the current mode is a
        // BasicMode.
        if (isTrigFunction
                || feature == R.array.feat_asin || feature == R.array.feat_acos
                || feature == R.array.feat_atan || feature == R.array.feat_acot
                || feature == R.array.feat_hyp || feature == R.array.feat_to_deg
                || feature == R.array.feat_to_rad || feature == R.array.feat_deg || feature == R.array.feat_rad) {
            AppSettings currentModeBase = AppGlobals.currentMode;
            if (currentModeBase instanceof BasicMode currentModeFormatter) {
                currentModeFormatter.showMode = true;
                AppGlobals.infoPanel.updateDisplay();
            }
        }
        // The percent dialog stores its own flag first, so it appears once.
        if (feature == R.array.feat_percent && !AppGlobals.sharedPrefs.contains("percent_method_asked")) {
            AppSettings.setFlag("percent_method_asked");
            mainActivity.showDialog(5);
        }
        return inputValue;
    }

    public final void insertChar(Character keyChar) {
        // Lookup is exact, while setupButtons stored shortcuts from lowercased labels; an
        // uppercase character matches only if the caller lowercases it. Unmapped characters do
        // nothing, and the origin view passed is null.
        if (keyShortcuts.containsKey(keyChar)) {
            KeyAction shortcut = keyShortcuts.get(keyChar);
            handleKey(shortcut.labelRes, shortcut, null);
        }
    }

    public final void showSecondKeyboardTutorial() {
        // The tutorial starts only while the primary page is showing (scrollX 0) and a hot-button
        // view exists. A UiTask in mode 1 runs after 500 ms.
        View scrollerView = mainActivity.findViewById(R.id.keyboard_scroller);
        if (scrollerView.getScrollX() != 0) {
            return;
        }
        int buttonId = layout.getDefaultFocusId();
        MyButton buttonRightOfScroll = mainActivity.findViewById(buttonId);
        if (buttonRightOfScroll == null) {
            return;
        }
        AppGlobals.showMessage(R.string.tutorial_second_keyboard_button_start);
        UiTask scrollTask = new UiTask(this, buttonRightOfScroll, 1);
        AppGlobals.uiHandler.postDelayed(scrollTask, 500);
    }

    public final void scrollKeyboard(int scrollType, boolean smooth) {
        HorizontalScrollView scroller = (HorizontalScrollView) mainActivity.findViewById(R.id.keyboard_scroller);
        // Example: with displayWidth 1080 and scrollX 1080, OFF turns into PRIMARY and the target
        // becomes 0.
        int scrollPosition = scroller.getScrollX();
        if (scrollType == SCROLL_KEYBOARD_OFF) {
            scrollType = scrollPosition != 0 ? SCROLL_KEYBOARD_PRIMARY : SCROLL_KEYBOARD_SECONDARY;
        }
        switch (scrollType) {
            case SCROLL_KEYBOARD_PRIMARY:
                scrollPosition = 0;
                break;
            case SCROLL_KEYBOARD_SECONDARY:
                scrollPosition = displayWidth;
                break;
            default:
                return;
        }
        // When already at the target, neither a scroll nor a snap task happens. Otherwise a
        // KeyboardSnapTask gets the target 400 ms later.
        if (scroller.getScrollX() != scrollPosition) {
            if (smooth) {
                scroller.smoothScrollTo(scrollPosition, 0);
            } else {
                scroller.scrollTo(scrollPosition, 0);
            }
            AppGlobals.uiHandler.postDelayed(new KeyboardSnapTask(scroller, scrollPosition), 400L);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        // Ordinary buttons carry their key; image buttons are resolved by id.
        KeyAction key = v instanceof MyButton ? ((MyButton) v).key : layout.resolveKey(v.getId());
        // Runs the alternate feature. A true result sets longPressed, which makes the following
        // ACTION_UP skip the tap, and consumes the long click; the key sound plays only then.
        longPressed = handleKey(key.altLabelRes, key, v);
        if (longPressed) {
            AppGlobals.playKeySound(key.labelRes);
        }
        return longPressed;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        int eventType = ev.getAction();
        // The pressed look is set by hand because the listener returns false.
        if (eventType == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        }
        int feature = 0;
        KeyAction key = v instanceof MyButton ? ((MyButton) v).key : layout.resolveKey(v.getId());
        long eventTime;
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch clears longPressed. Without sliding, the sound plays on down;
                // with sliding, it waits until the tap completes on release.
                touchDownTime = ev.getEventTime();
                longPressed = false;
                if (!allowKeyboardSliding) {
                    feature = key.labelRes;
                    AppGlobals.playKeySound(feature);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // With sliding on, the view and event go to the MyScrollView found exactly four
                // parents up, so the button must sit at that depth under the scroller. No tap is
                // handled.
                eventTime = ev.getEventTime() - touchDownTime;
                if (allowKeyboardSliding) {
                    MyScrollView scroller = (MyScrollView) v.getParent().getParent().getParent().getParent();
                    scroller.targetView = v;
                    scroller.lastEvent = ev;
                    return false;
                }
                // Without sliding, a cancel arriving within 55 ms of the down is dropped only when
                // ignoreQuickTap is set. Any other cancel falls through and is handled like a
                // release.
                if (ignoreQuickTap && eventTime <= 55L) {
                    return false;
                }
                // fall through
            case MotionEvent.ACTION_UP:
                // After a handled long press the release performs no tap and only stops a running
                // delete-many repeat.
                if (longPressed) {
                    // User released a button they long-pressed. If that button was for repeating a value, stop repeating the value.
                    if (deleteTask != null) {
                        AppGlobals.uiHandler.removeCallbacks(deleteTask);
                        deleteTask = null;
                    }
                    return false;
                } else {
                    // User tapped something that wasn't a long press.
                    feature = key.labelRes;

                    if (allowKeyboardSliding) {
                        AppGlobals.playKeySound(feature);
                    }
                    // The tap runs the primary feature; lastTouchTime is stamped afterwards with
                    // the wall clock.
                    handleKey(feature, key, v);
                    lastTouchTime = System.currentTimeMillis();
                }
                // Returning false lets the view's own touch handling go on, which is what detects
                // long presses and calls onLongClick.
                return false;
        }
        return false;
    }
}
