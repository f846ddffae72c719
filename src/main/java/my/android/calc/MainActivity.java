/*
 * Runs the main calculator screen. onCreate first picks a theme from stored preferences, then
 * inflates the layout, builds an ExpressionEditor and a KeyboardController, publishes both through
 * AppGlobals, and applies every preference through applySettings(null). Menu items, the context
 * menu, the search key and back key all route through handleMenuItem or onCreateDialog using
 * integer ids. Many setting changes take effect by finishing and restarting the activity with its
 * own intent. State shared between calls lives in static fields here and in AppGlobals,
 * HistoryStore and ExpressionEditor. Input and memory are written to activity-private preferences
 * in onPause and read back in onCreate, while onStart handles first installs and preference
 * migrations.
 */
package my.android.calc;

import app.core.AppSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calc.RadixMode;
import app.calc.AppGlobals;
import app.calc.HistoryEditListener;
import app.calc.Span;
import app.calc.ExpressionEditor;
import app.calc.SettingsDialogClickListener;
import app.calc.MainDialogClickListener;
import app.calc.ValueMap;
import app.calc.MainButtonListener;
import app.calc.ThemeStepListener;
import app.calc.InsetsAttachListener;
import app.calc.MemoryView;
import app.calc.HistoryStore;
import app.calc.InputSizeTask;
import app.calc.MemoryRefreshTask;
import app.calc.DialogClickListener;

import app.engine.ExpressionText;
import app.engine.ScientificEngine;

import app.keypad.KeyboardController;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;

import my.android.procalc.R;

/**
 * Implements OnCreateContextMenuListener so that the info-pane menu button can show the same items
 * that addMenuItems puts in the options menu.
 */
public class MainActivity extends AppCompatActivity
		implements View.OnCreateContextMenuListener
{
	/**
	 * Maps each ui_theme preference value to a style resource. onCreate falls back to "dark" for
	 * any name that is not a key here.
	 */
	public final static ValueMap themeMap = new ValueMap();
	static {
		themeMap.put("dark", R.style.MyThemes_Dark);
		themeMap.put("light", R.style.MyThemes_Light);
		themeMap.put("material", R.style.MyThemes_MaterialFree);
		themeMap.put("aqua", R.style.MyThemes_Blue);
		themeMap.put("business*", R.style.MyThemes_Business);
		themeMap.put("icecream*", R.style.MyThemes_Icecream);
		themeMap.put("linum*", R.style.MyThemes_Linum);
		themeMap.put("startup*", R.style.MyThemes_Startup);
		themeMap.put("night*", R.style.MyThemes_Night);
	}
	
	/**
	 * Holds the value passed to setRequestedOrientation. It is parsed from the "scr_orientation"
	 * string preference, which defaults to "-1".
	 */
	public static int screenOrientation = -1;
	public static boolean keepScreenOn = false;
	/**
	 * Selects the action that onSearchRequested takes. A value of 0 leaves the search key to the
	 * platform.
	 */
	public static int searchButtonUsage = 0;
	/**
	 * Holds the preselected index of dialog 8. It is reset to 0 each time that dialog is built.
	 */
	public static int hwVolumeChoice;
	/**
	 * One-shot flag read in onResume. It is cleared only once a keyboard helper exists to show the
	 * second-keyboard tutorial.
	 */
	public static boolean needsRefresh = false;
	/**
	 * When non-null, onCreate uses this theme instead of the stored one and shows the theme
	 * picker. The menu, the options panel and the back key each clear it and restart the activity.
	 */
	public static String pendingTheme = null;
	/**
	 * One-shot flag that onResume consumes by clearing it and restarting.
	 */
	public static boolean needsRestart = false;
	
	/**
	 * Stays null when inflating the layout fails or the database is missing, so onPause, onResume
	 * and onSaveInstanceState check it before use.
	 */
	public ExpressionEditor inputController;
	public KeyboardController keyboardController;
	
	/**
	 * Deletes every history row whose locked column is not 'true', then clears the input and
	 * memory, shows a message and switches to mode 0. With restart set, finishing and then
	 * starting the same intent rebuilds the screen for the new mode.
	 */
	public static void clearHistory(MainActivity mainActivity, boolean restart)
	{
		AppGlobals.getDatabase().delete("history", "locked<>'true'", null);
		AppGlobals.displayHelper.clearInput();
		MemoryView memory = AppGlobals.memoryView;
		memory.value = null;
		memory.refresh();
		AppGlobals.showMessage(R.string.cleared);
		AppGlobals.setMode(0);
		if (restart)
		{
			Intent intent = mainActivity.getIntent();
			mainActivity.finish();
			mainActivity.startActivity(intent);
		}
	}
	
	/**
	 * A null keysHash means apply everything, which is how onCreate calls it. Otherwise onResume
	 * passes SettingsActivity.changedPrefs, and only the sections whose keys appear in it are
	 * re-read.
	 */
	public final void applySettings(Hashtable keysHash)
	{
		if (keysHash == null || keysHash.containsKey("keep_screen_on"))
		{
			keepScreenOn = AppGlobals.sharedPrefs.getBoolean("keep_screen_on", false);
			View mainScreen = findViewById(R.id.main_layout);
			mainScreen.setKeepScreenOn(keepScreenOn);
		}
		
		// These keys shape the layout built in onCreate, so changing any of them restarts the
		// activity. The code below still runs on the instance that is finishing.
		if (keysHash != null && (keysHash.containsKey("ui_theme")
				|| keysHash.containsKey("swap_c_hist")
				|| keysHash.containsKey("bottom_buttons_layout")
				|| keysHash.containsKey("show_buttons_upper_labels")
				|| keysHash.containsKey("use_divmult_labels")
				|| keysHash.containsKey("customizable_buttons")))
		{
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		
		if (keysHash == null || keysHash.containsKey("scr_orientation"))
		{
			// Migrates the old boolean key into the string key: true becomes "-1" and false
			// becomes "1". The old key is then removed so the migration runs once.
			if (AppGlobals.sharedPrefs.contains("allow_auto_scr_orientation"))
			{
				boolean b = AppGlobals.sharedPrefs.getBoolean("allow_auto_scr_orientation", true);
				SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
				editor.putString("scr_orientation", b? "-1":"1");//Screen orientation "auto" : "portrait"
				editor.remove("allow_auto_scr_orientation");
				editor.commit();
			}
			// parseInt throws NumberFormatException if the stored string is not numeric.
			screenOrientation = Integer.parseInt(
						AppGlobals.sharedPrefs.getString("scr_orientation", "-1"));//auto
			setRequestedOrientation(screenOrientation);
		}
		// With the default "6", the search key scrolls the keyboard; see onSearchRequested.
		if (keysHash == null || keysHash.containsKey("search_button_usage"))
			searchButtonUsage = Integer.parseInt(AppGlobals.sharedPrefs.getString("search_button_usage", "6"));
		
		
		// Toasts and the vibration length are re-read on every call, whatever keysHash holds.
		AppGlobals.toastEnabled = true;
		{//Vibrate
			// Migrates the old boolean key: true becomes 30 ms and false becomes 0 ms. The result
			// is stored as the vibrate_msec string and the old key is dropped.
			if (AppGlobals.sharedPrefs.contains("allow_vibrate"))
			{
				AppGlobals.vibrateDuration = AppGlobals.sharedPrefs.getBoolean("allow_vibrate", true)? 30 : 0;
				
				SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
				editor.putString("vibrate_msec", Integer.toString(AppGlobals.vibrateDuration));
				editor.remove("allow_vibrate");
				editor.commit();
			}
			else
			{
				// Defaults to 20 ms when no value is stored.
				String sValue = AppGlobals.sharedPrefs.getString("vibrate_msec", "20");
				AppGlobals.vibrateDuration = Integer.parseInt(sValue);
			}
		}
		
		// On the first call (null keysHash) this runs only if no pool exists yet, so a sample
		// already loaded by an earlier instance is kept. On later calls it runs only when
		// buttons_sound itself changed.
		if ((keysHash == null || keysHash.containsKey("buttons_sound"))
				&& (keysHash != null || AppGlobals.soundPool == null))
		{
			// Values 6 to 8 pick a raw sample. Values 1 to 5 set systemSoundId instead. A value of
			// 0 or any unknown value leaves both unset, so no sound is configured.
			int soundId = 0;
			
			int soundValue = Integer.parseInt(AppGlobals.sharedPrefs.getString("buttons_sound", "0"));
			int systemSoundId = -1;
			switch (soundValue)
			{
				case 1:
					systemSoundId = -101;
					break;
				case 2:
					systemSoundId = -102;
					break;
				case 3:
					systemSoundId = 0;
					break;
				case 4:
					systemSoundId = 5;
					break;
				case 5:
					systemSoundId = 6;
					break;
				case 6:
					soundId = R.raw.click1;
					break;
				case 7:
					soundId = R.raw.click2;
					break;
				case 8:
					soundId = R.raw.click3;
					break;
			}
			
			// Clearing audioManager first means the sample path and the system-effect path are
			// never active together.
			AppGlobals.audioManager = null;
			
			if (soundId != 0)
			{
				// The pool is created lazily with a single stream. The previous sample is unloaded
				// before a new one is loaded, so the pool holds one sample at a time.
				if (AppGlobals.soundPool == null)
					AppGlobals.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
				else if (AppGlobals.soundId != -1)
					AppGlobals.soundPool.unload(AppGlobals.soundId);
				
				// The id returned by load is kept so it can be unloaded on the next change.
				AppGlobals.soundId = AppGlobals.soundPool
													.load(AppGlobals.mainActivity, soundId, 1);
			}
			else
			{
				// Releases the sample pool when switching to a system effect or to no sound, and
				// resets soundId to -1 so the unload branch above is skipped next time.
				if (AppGlobals.soundPool != null)
				{
					AppGlobals.soundPool.release();
					AppGlobals.soundPool = null;
					AppGlobals.soundId = -1;
				}
				// audioManager is set only for values 1 to 5, with soundEffectId holding the value
				// chosen in the switch.
				if (systemSoundId != -1)
				{
					AppGlobals.audioManager = (AudioManager) AppGlobals.mainActivity
							.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
					AppGlobals.soundEffectId = systemSoundId;
				}
			}
		}
		
		// The editor and the keyboard each read their own preferences, using the same
		// null-or-changed-keys convention.
		inputController.applyPreferences(keysHash);
		keyboardController.loadPreferences(keysHash);
		
		MemoryView memory = AppGlobals.memoryView;
		if (keysHash == null || keysHash.containsKey("allow_mem_show"))
		{
			// The memory view is attached by default.
			memory.attached = AppGlobals.sharedPrefs.getBoolean("allow_mem_show", true);
			memory.refresh();
		}
		
		if (keysHash == null || keysHash.containsKey("history_time_limit")
				|| keysHash.containsKey("history_number_limit"))
		{
			// Both limits are stored as strings. The defaults are no time limit (0) and 50
			// entries.
			HistoryStore.timeLimit = Integer.parseInt(AppGlobals.sharedPrefs.getString("history_time_limit", "0"));
			HistoryStore.numberLimit = Integer.parseInt(AppGlobals.sharedPrefs.getString("history_number_limit", "50"));
			//remove unlocked history entries older than the chosen period
			String period;
			// Choice 1 removes all unlocked entries, but only on the first pruning. Choices 2–5
			// remove unlocked entries older than 1, 3 or 7 days or 1 month. 0 and unknown values
			// remove nothing.
			switch (HistoryStore.timeLimit)
			{
				case 1:
					if (HistoryStore.firstPrune)
						AppGlobals.getDatabase().delete("history", "locked<>'true'", null);
					period = null;
					break;
				case 2:
					period = "-1 days";
					break;
				case 3:
					period = "-3 days";
					break;
				case 4:
					period = "-7 days";
					break;
				case 5:
					period = "-1 months";
					break;
				default:
					period = null;
					break;
			}
			// The period is fed to SQLite date('now', period). For "-3 days", unlocked rows whose
			// updated value is earlier than the date three days back are deleted; locked rows are
			// always kept.
			if (period != null)
				AppGlobals.getDatabase().delete("history",
						"locked<>'true' AND updated<date('now','" + period + "')", null);
			// firstPrune is cleared after the pruning, so the choice-1 delete happens only if it was
			// set before this call.
			HistoryStore.firstPrune = false;
			// Trims the history to the count limit after the age-based delete.
			HistoryStore.pruneToLimit();
		}
		// Sets what a tap on a history entry does; the default is "0".
		if (keysHash == null || keysHash.containsKey("history_click"))
			HistoryStore.clickAction = Integer.parseInt(AppGlobals.sharedPrefs.getString("history_click", "0"));
		
		// Language handling applies only when the application object is a CalcApplication.
		Application application = getApplication();
		if (application instanceof CalcApplication)
		{
			CalcApplication calcApplication = (CalcApplication) application;
			if (keysHash == null || keysHash.containsKey("language"))
			{
				calcApplication.applyLanguage();
				// Restarts only for a real change, not on the first call. It also skips the
				// restart when an earlier branch has already finished this instance, which avoids
				// starting the intent twice.
				if (keysHash != null && !isFinishing())
				{
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * While a theme preview is pending, this restarts the activity instead of filling the menu,
	 * which drops the preview. Otherwise it adds five items whose ids (1001 to 1006)
	 * handleMenuItem dispatches; Menu.NONE as the order keeps them in insertion order.
	 */
	public final void addMenuItems(Menu menu)
	{
		if (pendingTheme != null)
		{
			pendingTheme = null;
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		else
		{
			int order = Menu.NONE;
			menu.add(Menu.NONE, 1006, order, R.string.menuitem_history)
					.setIcon(android.R.drawable.ic_menu_recent_history);
			
			// Item 1001 always calls toggleNormalMode; only its label and icon depend on whether
			// mode 0 is active.
			if (AppGlobals.getModeIndex() == 0)
				menu.add(Menu.NONE, 1001, order, R.string.dialog_radix_info_title)
						.setIcon(android.R.drawable.ic_menu_view);
			else
				menu.add(Menu.NONE, 1001, order, R.string.menuitem_normal_mode)
						.setIcon(android.R.drawable.ic_menu_revert);
			
			menu.add(Menu.NONE, 1005, order, R.string.menuitem_clear_all)
					.setIcon(android.R.drawable.ic_menu_delete);
			
			menu.add(Menu.NONE, 1002, order, R.string.menuitem_help)
					.setIcon(android.R.drawable.ic_menu_help);
			
			menu.add(Menu.NONE, 1003, order, R.string.menuitem_settings)
					.setIcon(android.R.drawable.ic_menu_preferences);
		}
	}
	
	/**
	 * As in addMenuItems, a pending theme preview is dropped by a restart instead of opening
	 * anything.
	 */
	public final void openOptionsPanel()
	{
		if (pendingTheme != null)
		{
			pendingTheme = null;
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		else
		{
			View menuButton = findViewById(R.id.infopane_menu);
			if (menuButton.getVisibility() == View.VISIBLE)
			{
				// From Android N on, this shows dialog 19, a list of the same five actions; older
				// versions show the button's context menu.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
					showDialog(19);
				else
					menuButton.showContextMenu();
			}
			else
			{
				// When the info-pane button is hidden, the standard options menu is used instead.
				openOptionsMenu();
			}
		}
	}
	
	/**
	 * Returns true for the five menu ids and false for anything else, so callers can fall back to
	 * the superclass.
	 */
	public final boolean handleMenuItem(int itemId)
	{
		switch (itemId)
		{
			case 1006:
			{
				// History is opened for a result with request code 0, which onActivityResult
				// handles.
				Activity activity = keyboardController.mainActivity;
				if (!HistoryStore.isEmpty())
					activity.startActivityForResult(new Intent(activity, HistoryParentActivity.class), 0);
				else
					AppGlobals.showMessage(R.string.historyisempty);
			}
			return true;
			case 1001:
				toggleNormalMode();
				return true;
			case 1005:
				// Dialog 10 asks for confirmation before clearing everything.
				showDialog(10);
				return true;
			case 1002:
				startActivity(new Intent(this, InfoActivity.class));
				return true;
			case 1003:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
		}
		return false;
	}
	
	/**
	 * Switches to mode 1 when the current mode is modes[0], and to mode 0 otherwise. The restart
	 * rebuilds the screen for the new mode.
	 */
	public final void toggleNormalMode()
	{
		AppGlobals.setMode(AppGlobals.currentMode == AppGlobals.modes[0] ? 1 : 0);
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	/**
	 * Request code 0 is the history screen. Its extras carry a HashMap under "hash" holding "res"
	 * (the kind), "data" (the text) and "edit" (an Integer id).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		switch (reqCode)
		{
			case 0:
				if (data != null)
				{
					Bundle b = data.getExtras();
					if (b != null)
					{
						HashMap<String, Object> values = (HashMap<String, Object>) b.get("hash");
						if (values != null)
						{
							String kind = (String) values.get("res");
							// An empty kind means nothing was chosen. The "edit" entry read below
							// must be present, because unboxing a null throws.
							if (kind.length() > 0)
							{
								String value = (String) values.get("data");
								if (value != null)
								{
									ExpressionEditor display = inputController;
									boolean isExpression = kind.equals("expr");
									int editId = (Integer) values.get("edit");
									TextView expressionField = display.expressionField;
									// A value that is not an expression loses its bracketed
									// annotation. For example, "12.5 [DEC]" has '[' at index 5, so
									// substring(0, 4) gives "12.5". A bracket at index 0 or 1
									// leaves the whole text.
									if (!isExpression)
									{
										int i = value.indexOf("[");
										display.insertValue((i > 1 ? value.substring(0, i - 1) : value).trim());
										return;
									}
									// Values starting with "time:" clear the current input before
									// they are inserted.
									if (value.startsWith("time:"))
										display.clearInput();
									
									if (expressionField.length() != 0)
									{
										Span selection = display.getSelectionRange();
										//ask before replacing an expression that is not fully selected
										if (selection.start != 0 || selection.end != expressionField.length())
										{
											// The dialog's listeners perform the insert (flag 1
											// for yes, 0 for no), so this method returns without
											// inserting. Cancel leaves the input unchanged.
											new AlertDialog.Builder(AppGlobals.mainActivity)
													.setIcon(android.R.drawable.ic_dialog_alert)
													.setTitle(R.string.want_to_cls_expr_title)
													.setMessage(R.string.want_to_cls_expr)
													.setPositiveButton(R.string.yes, new HistoryEditListener(display, value, editId, 1))
													.setNeutralButton(R.string.no, new HistoryEditListener(display, value, editId, 0))
													.setNegativeButton(R.string.cancel, null)
													.show();
											return;
										}
									}
									// Reached when the field is empty or fully selected.
									// pendingHistoryId records which history entry is being
									// edited, and a positive id also shows an edit message.
									display.insertValue(value);
									ExpressionEditor.pendingHistoryId = editId;
									if (editId > 0)
										AppGlobals.showMessage(R.string.history_msg_edit_expression);
								}
							}
						}
					}
				}
				break;
			// Any other request code is passed on to the superclass.
			default:
				super.onActivityResult(reqCode, resultCode, data);
				break;
		}
	}
	
	@Override
	public final void onBackPressed()
	{
		
		// Back first returns a scrolled keyboard to its start. After that it leaves non-normal
		// mode, then drops a pending theme preview, and only then finishes the activity.
		if (AppGlobals.keyboardHelper.mainActivity.findViewById(R.id.keyboard_scroller).getScrollX() == 0)
		{
			if (AppGlobals.getModeIndex() != 0)
				toggleNormalMode();
			else if (pendingTheme != null)
			{
				pendingTheme = null;
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
			else
			{
				KeyboardController keyboard = AppGlobals.keyboardHelper;
				// When ignoreQuickTap is set, a back press within 400 ms of the last keyboard
				// touch is ignored. For example, a touch at 1000 ms and a back press at 1300 ms
				// gives 300 < 400, so the activity stays open.
				if (!keyboard.ignoreQuickTap || System
						.currentTimeMillis() - keyboard.lastTouchTime >= 400L)
					finish();
			}
		}
		else
			AppGlobals.keyboardHelper.scrollKeyboard(1, true);
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		// Ids above 1000 are the shared menu actions. Smaller ids are the display and memory
		// actions handled below.
		if (item.getItemId() > 1000)
			return handleMenuItem(item.getItemId());
		
		ExpressionEditor display = inputController;
		EditText inputField = display.expressionField;
		EditText memoryField = display.memoryField;
		EditText resultField = display.resultField;
		
		switch (item.getItemId())
		{
			case 3:
				// Shares the line "expression = result" followed by a newline.
				AppGlobals.shareText(inputField.getText().toString()+" = "+resultField.getText().toString()+"\n");
				return true;
			
			case 1:
			{
				// Copies the result cut to end two characters before the '[' annotation. A bracket
				// at index 0 or 1 leaves the text whole.
				String s = resultField.getText().toString();
				int i = s.indexOf('[');
				if (i > 1)
				{
					s = s.substring(0, i - 2);
				}
				AppGlobals.getClipboard().setText(s);
				AppGlobals.showMessage(R.string.notification_copied);
			}
			return true;
			
			case 5:
			{
				// Spaces are removed before counting. The statistics are the character count, the
				// number of numberPattern and functionPattern matches, and the deepest parenthesis
				// nesting.
				String expression = display.getExpression(false);
				ExpressionText text = new ExpressionText();
				if (expression == null)
					throw new NullPointerException("expr == null");
				String expr = expression.replace(" ", "");
				text.expression = expr;
				String format = AppGlobals.getString(R.string.expr_statistics_string);
				String length = String.valueOf(expr.length());
				
				Matcher numbers = ExpressionText.numberPattern.matcher(expr);
				int numbersCount = 0;
				while (numbers.find())
					numbersCount++;
				
				Matcher functions = ExpressionText.functionPattern.matcher(text.expression);
				int functionsCount = 0;
				while (functions.find())
					functionsCount++;
				
				//deepest nesting of parentheses
				int maxDepth = 0;
				// For "(1+(2))", depth goes 1, 2, 1, 0, so maxDepth is 2. A stray ')' drives depth
				// below zero without changing the maximum.
				int depth = 0;
				for (char ch : expr.toCharArray())
				{
					if (ch == '(')
					{
						depth++;
						if (maxDepth < depth)
							maxDepth = depth;
					}
					else if (ch == ')')
						depth--;
				}
				
				// The format string receives four strings, in order: length, number count,
				// function count and depth.
				String statistics =
						String.format(format,
								length,
								String.valueOf(numbersCount),
								String.valueOf(functionsCount),
								String.valueOf(maxDepth));
				
				new AlertDialog.Builder(display.activity)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.menuitem_expr_statistics)
						.setMessage(statistics)
						.setNegativeButton(R.string.close, null)
						.show();
			}
			return true;
			
			case 4:
			{
				// Saves the expression with the result prefixed by the current mode's prefix
				// (true).
				HistoryStore.add(
						inputField.getText().toString(),
						AppGlobals.currentMode.getPrefix(true)+resultField.getText().toString());
				AppGlobals.showMessage(R.string.saved);
			}
			return true;
			
			case 2:
			{
				AppGlobals.getClipboard().setText(
							inputField.getText().toString()+" = "+resultField.getText().toString());
				AppGlobals.showMessage(R.string.notification_copied);
				
			}
			return true;
			
			case 11:
			{
				AppGlobals.getClipboard().setText(memoryField.getText());
				AppGlobals.showMessage(R.string.notification_copied);
				
			}
			return true;
			
			case 17:
			{
				// Saves the memory text as both the expression and the result, using the mode
				// prefix with false.
				HistoryStore.add(
						memoryField.getText().toString(),
						AppGlobals.currentMode.getPrefix(false)+memoryField.getText().toString());
				AppGlobals.showMessage(R.string.saved);
			}
			return true;
			
			// Takes the reciprocal at DECIMAL128, which is 34 significant digits; for example, 4
			// becomes 0.25. A zero or null memory throws, the exception is caught, and the break
			// still ends at return true.
			case 13:
				try
				{
					MemoryView memory = AppGlobals.memoryView;
					BigDecimal value = (BigDecimal) memory.value;
					memory.setValue(BigDecimal.ONE.divide(value, MathContext.DECIMAL128));
				}
				catch (Exception e)
				{ //division by zero
					break;
				}
				return true;
			
			case 12:
			{
				MemoryView memory = AppGlobals.memoryView;
				BigDecimal value = (BigDecimal) memory.value;
				// Negates only when memory holds a value.
				if (value != null)
				{
					memory.value = value.negate();
					memory.refresh();
				}
			}
			return true;
			
			case 14:
			{
				MemoryView memory = AppGlobals.memoryView;
				// Rounds half away from zero to an integer, so 2.5 becomes 3 and -2.5 becomes -3.
				// Memory must be non-null here.
				memory.setValue(((BigDecimal) memory.value).setScale(0, RoundingMode.HALF_UP));
			}
			return true;
			
			case 15:
			{
				MemoryView memory = AppGlobals.memoryView;
				// toBigInteger truncates toward zero, so -2.7 becomes -2. Memory must be non-null.
				BigInteger integerPart = ((BigDecimal) memory.value).toBigInteger();
				memory.setValue(new BigDecimal(integerPart));
			}
			return true;
			
			case 16:
			{
				MemoryView memory = AppGlobals.memoryView;
				memory.value = null;
				memory.refresh();
			}
			return true;
			
			case 18:
				// Resets dmsResultMode to 0 and recomputes the result. The memory view is
				// refreshed too, because its status may depend on that mode.
				ScientificEngine.dmsResultMode = 0;
				display.updateResult();
				AppGlobals.memoryView.refresh();//may be changed status
				AppGlobals.showMessage(R.string.button_changed_result_mode);
				return true;
			
			case 19:
				// Id 19 is consumed and does nothing.
				break;
			
			default:
				// Unknown ids return false so the event is not marked as handled.
				return false;
		}
		return true;
	}
	
	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// "removed" is the default, meaning no legacy numeric "theme" key exists. Legacy values 0
		// to 6 map to theme names; any other value uses the pending preview theme or the stored
		// ui_theme.
		String sTheme = settings.getString("theme", "removed");
		String sUITheme;
		switch (sTheme)
		{
			case "0":
			case "3":
				sUITheme = "light";
				break;
			case "1":
				sUITheme = "dark";
				break;
			case "2":
				sUITheme = "aqua";
				break;
			case "4":
				sUITheme = "business*";
				break;
			case "5":
				sUITheme = "icecream*";
				break;
			case "6":
				sUITheme = "linum*";
				break;
			default:
				sUITheme = pendingTheme != null? pendingTheme : settings.getString("ui_theme", "dark");
				break;
		}
		
		// The migrated name is written and the legacy key deleted, so this conversion happens
		// once.
		if (!"removed".equals(sTheme))
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("theme");
			editor.putString("ui_theme", sUITheme);
			editor.commit();
		}
		
		// An unknown name falls back to "dark". setTheme must run before super.onCreate and
		// setContentView for the style to apply.
		if (!themeMap.containsKey(sUITheme))
			sUITheme = "dark";
		setTheme((Integer) themeMap.get(sUITheme));
		
		super.onCreate(savedInstanceState);
		
		try
		{
			// If inflating fails, a full-screen message view replaces the layout. A toast is
			// shown, the device vibrates for 1.5 times the usual length (20 ms becomes 30 ms), and
			// the activity finishes.
			setContentView(R.layout.main);
		}
		catch (Exception e1)
		{
			TextView textView = new TextView(this);
			try
			{
				textView.setText(R.string.unexpected_problem);
			}
			catch (Exception e)
			{
				// A literal is used in case the string resource itself cannot be loaded.
				textView.setText("Sorry. Unexpected problem. :(\nPlease try again or reinstall or contact us.");
			}
			// mainActivity is set here because AppGlobals.init has not run yet on this path.
			AppGlobals.mainActivity = this;
			AppGlobals.showToast(textView.getText().toString());
			AppGlobals.vibrate((int) (AppGlobals.vibrateDuration * 1.5));
			textView.setGravity(Gravity.CENTER);
			addContentView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.finish();
			return;
		}
		
		{
			MyScrollView scroller = findViewById(R.id.keyboard_scroller);
			scroller.setOnTouchListener(new KeyboardTouchListener(scroller));
			scroller.gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener());
		}
		
		// init must run before anything reads AppGlobals.sharedPrefs or the database.
		AppGlobals.init(this);
		
		// Without a database, the window is hidden and dialog 11 offers recovery. inputController
		// stays null, which later lifecycle methods check for.
		if (AppGlobals.getDatabase() == null)
		{
			setVisible(false);
			showDialog(11);
			return;
		}
		
		// The editor and keyboard are published to AppGlobals before applySettings(null), which
		// uses both of them.
		ExpressionEditor display = inputController = new ExpressionEditor(this,
				(EditText) findViewById(R.id.input), (EditText) findViewById(R.id.result));
		
		KeyboardController keyboard = keyboardController = new KeyboardController(this, display,
				findViewById(R.id.main_layout));
		
		AppGlobals.displayHelper = display;
		AppGlobals.keyboardHelper = keyboard;
		
		applySettings(null);
		
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		
		// The activity-private preferences hold the saved input state and the memory value, which
		// is stored as a BigDecimal string.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		display.loadState(prefs);
		
		MemoryView memory = AppGlobals.memoryView;
		if (prefs != null && prefs.contains("current_memory"))
			memory.setValue(new BigDecimal(prefs.getString("current_memory", null)));
		
		// A fresh launch resets the radix; restoreRadix runs in both cases.
		if (savedInstanceState == null)
			AppGlobals.currentMode.resetRadix();
		
		AppGlobals.currentMode.restoreRadix();
		
		// The system soft keyboard stays hidden, because input comes from the on-screen keypad.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		View menuButton = findViewById(R.id.infopane_menu);
		menuButton.setOnCreateContextMenuListener(this);
		menuButton.setOnClickListener(new MainButtonListener(this, 0));
		
		// One-time notice, shown only if it was not shown before and an installation time is
		// recorded. Two keyboard app packages are probed; NameNotFoundException means a package is
		// absent. If either is found, the flag is stored and dialog 18 is shown. Any other
		// exception skips the notice.
		if (prefs != null && prefs.getString("swiftkey_problem_informed",
				null) == null && AppGlobals.sharedPrefs.getLong("time_installation", 0) != 0)
		{
			try
			{
				boolean installed = false;
				try
				{
					PackageManager pm = AppGlobals.mainActivity.getPackageManager();
					if (pm != null && pm
							.getPackageInfo("com.touchtype.swiftkey", PackageManager.GET_META_DATA) != null)
					{
						installed = true;
					}
				}
				catch (PackageManager.NameNotFoundException ignore)
				{
				}
				
				if (!installed)
				{
					try
					{
						PackageManager pm = AppGlobals.mainActivity.getPackageManager();
						if (pm != null && pm
								.getPackageInfo("com.touchtype.swiftkey.tablet.full", PackageManager.GET_META_DATA) != null)
						{
							installed = true;
						}
					}
					catch (PackageManager.NameNotFoundException ignore)
					{
					}
				}
				
				if (installed)
				{
					SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
					editor.putString("swiftkey_problem_informed", "1");
					editor.commit();
					showDialog(18);
				}
			}
			catch (Exception ignore)
			{
			}
		}
		
		
		// Theme preview mode hides the input and shows the picker. values_themes and
		// entries_themes are parallel arrays, so the display name sits at the same index.
		// pendingTheme must be in values_themes, or index -1 throws.
		if (pendingTheme != null)
		{
			findViewById(R.id.input).setVisibility(View.INVISIBLE);
			findViewById(R.id.select_theme_tool).setVisibility(View.VISIBLE);
			List<String> themesList = Arrays.asList(getResources().getStringArray(R.array.values_themes));
			String[] themeNamesList = getResources().getStringArray(R.array.entries_themes);
			int i = themesList.indexOf(pendingTheme);
			String s = themeNamesList[i];
			((TextView) findViewById(R.id.select_theme_name)).setText(s);
			findViewById(R.id.select_theme_left).setOnClickListener(new ThemeStepListener(this, i, themesList, 0));
			findViewById(R.id.select_theme_right).setOnClickListener(new ThemeStepListener(this, i, themesList, 1));
			findViewById(R.id.select_theme_accept).setOnClickListener(new MainButtonListener(this, 1));
		}
		
		// From Android R on, an attach listener on the main layout handles window insets.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
		{
			View mainLayouObj = findViewById(R.id.main_layout);
			mainLayouObj.addOnAttachStateChangeListener(new InsetsAttachListener(0, mainLayouObj));
		}
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The context menu of the info-pane button reuses the options-menu items.
		addMenuItems(menu);
	}
	
	@Override
	public final Dialog onCreateDialog(int id)
	{
		// Dialogs are built by checking several id groups in turn. Ids not handled here go to
		// AppSettings.createDialog, and any unknown id returns null.
		final String[] radixValues = RadixMode.radixNames;
		
		AlertDialog dialog = null;
		switch (id)
		{
			case 4://select result radix
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.menutitle_select_res_radix)
						.setItems(R.array.entries_radices, new SettingsDialogClickListener(5))
						.create();
				break;
			case 3:
				// Drops the first entry of entries_radices. toArray reuses the four-slot array
				// when the remaining items fit; for example, five entries leave four.
				List<String> list = Arrays.asList(AppGlobals.mainActivity.getResources().getStringArray(R.array.entries_radices));
				String[] array = new String[4];
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.menutitle_select_radix)
						.setItems(list.subList(1, list.size()).toArray(array), new SettingsDialogClickListener(4))
						.create();
				break;
		}
		if (dialog != null)
			return dialog;
		
		switch (id)
		{
			case 5:
				// The static preselection is reset to 0 before the dialog reads it.
				KeyboardController.chosenItem = 0;
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_percent_method)
						.setPositiveButton(R.string.save, new SettingsDialogClickListener(8))
						.setSingleChoiceItems(R.array.entries_percent_method,
								KeyboardController.chosenItem,
								new SettingsDialogClickListener(7))
						.setCancelable(false)
						.create();
				break;
			
			case 13:
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.dialog_you_know_title)
						.setMessage(R.string.dialog_sqrt_info_message)
						.setPositiveButton(R.string.i_know,
								new SettingsDialogClickListener(6))
						.setCancelable(false)
						.create();
				break;
			
			case 15:
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.dialog_you_know_title)
						.setMessage(R.string.dialog_deg_rad_info_message)
						.setPositiveButton(R.string.i_know,
								new SettingsDialogClickListener(9))
						.setCancelable(false)
						.create();
				break;
			
			case 16:
				// -1 means no item is preselected.
				KeyboardController.chosenItem = -1;
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_customizable_buttons)
						.setPositiveButton(R.string.save, new MainDialogClickListener(this, 6))
						.setNegativeButton(R.string.cancel, null)
						.setSingleChoiceItems(R.array.entries_customizable_buttons,
								KeyboardController.chosenItem,
								new SettingsDialogClickListener(10))
						.create();
				break;
		}
		if (dialog != null)
			return dialog;
		
		switch (id)
		{
			case 0://welcome
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.dialog_welcome_title)
						.setMessage(R.string.text_dialog_welcome)
						.setPositiveButton("OK", null)
						.setNegativeButton(R.string.menuitem_help, new MainDialogClickListener(this, 7))
						.create();
				break;
			
			// The title shows the version name from AppSettings next to the version label.
			case 2://what's new
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getResources().getString(R.string.version_label)
								+" "+AppSettings.getVersionName(this))
						.setMessage(R.string.text_news_when_just_updated)
						.setNegativeButton(R.string.button_later, null)
						.setPositiveButton("About 2.0 Alpha", new MainDialogClickListener(this, 8))
						.create();
				break;
			
			case 17://operations priority
				// The preselected priority choice is reset to 0 each time this dialog is built.
				AppSettings.priorityChoice = 0;
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_operations_priority)
						.setCancelable(false)
						.setPositiveButton(R.string.save, new MainDialogClickListener(this, 9))
						.setSingleChoiceItems(R.array.entries_operations_priority, AppSettings.priorityChoice,
								new SettingsDialogClickListener(11))
						.setCancelable(false)
						.create();
				break;
			
			case 103://check new version
				ComponentName componentName = new ComponentName(this, MainActivity.class);
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_check_new_version_title)
						.setMessage(R.string.dialog_check_new_version_body)
						.setPositiveButton(R.string.button_market, new DialogClickListener(componentName, this, 2))
						.setNegativeButton(R.string.close, null)
						.create();
				break;
		}
		if (dialog != null)
			return dialog;
		
		// AppSettings handles its own dialog ids before the last group below.
		dialog = AppSettings.createDialog(this, id);
		if (dialog != null)
			return dialog;
		
		switch (id)
		{
			case 1:
				return new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.dialog_hotbut_info_title)
						.setMessage(R.string.dialog_hotbut_info_message)
						.setPositiveButton(R.string.close, null)
						.create();
			
			case 101://license
				return new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(R.string.license_agreement_title)
								.setMessage(R.string.license_text)
								.setPositiveButton(R.string.license_agree,
										new SettingsDialogClickListener(2))
								.setNegativeButton(R.string.license_disagree,
										new MainDialogClickListener(this, 5))
								.setCancelable(false)
								.create();
			
			case 18://SwiftKey problem
				return new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle("SwiftKey")
								.setMessage(R.string.dialog_swiftkey_problem_message)
								.setPositiveButton(R.string.close, null)
								.setCancelable(false)
								.create();
			
			// The titles and ids are parallel and follow the same order as addMenuItems. The
			// second title, like item 1001, depends on the current mode.
			case 19://functions menu
				CharSequence[] titles = {
						getResources().getString(R.string.menuitem_history) + " [HIST]",
						getResources().getString(
								AppGlobals.getModeIndex() != 0 ? R.string.menuitem_normal_mode : R.string.dialog_radix_info_title),
						getResources().getString(R.string.menuitem_clear_all),
						getResources().getString(R.string.menuitem_help),
						getResources().getString(R.string.menuitem_settings)};
				int[] ids = {1006, 1001, 1005, 1002, 1003};
				
				return new AlertDialog.Builder(this)
						.setItems(titles, new DialogClickListener(this, ids))
						.create();
			
			case 8:
				// hwVolumeChoice is reset so the dialog opens with the first item selected.
				hwVolumeChoice = 0;
				return new AlertDialog.Builder(this)
						.setTitle(R.string.select_hw_volume_title)
						.setPositiveButton(R.string.save,
								new SettingsDialogClickListener(0))
						.setSingleChoiceItems(R.array.entries_select_hw_volume,
								hwVolumeChoice,
								new SettingsDialogClickListener(3))
						.setCancelable(false)
						.create();
			
			case 9:
				return new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.dialog_radix_info_title)
						.setMessage(R.string.dialog_radix_info_message)
						.setPositiveButton(R.string.i_know,
								new SettingsDialogClickListener(1))
						.setCancelable(false)
						.create();
			
			// Yes clears everything; the neutral button clears and quits.
			case 10://clear all
				return new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.menuitem_clear_all)
						.setMessage(R.string.dialog_clearall_message)
						.setPositiveButton(R.string.yes, new MainDialogClickListener(this, 1))
						.setNeutralButton(R.string.button_yesandquit, new MainDialogClickListener(
								this, 0))
						.setNegativeButton(R.string.no, null)
						.create();
			
			// This dialog cannot be cancelled, so the user must choose reboot, clear database or
			// close.
			case 11://database problem
				return new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.mainactivity_label)
						.setMessage(R.string.text_dialog_db_problem)
						.setPositiveButton(R.string.button_reboot, new MainDialogClickListener(this, 4))
						.setNeutralButton(R.string.button_cleardb, new MainDialogClickListener(this, 3))
						.setNegativeButton(R.string.close, new MainDialogClickListener(this, 2))
						.setCancelable(false)
						.create();
			
			default:
				return null;
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		addMenuItems(menu);
		return true;
	}
	
	@Override
	public final void onDestroy()
	{
		SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
		// Records the time, which onStart compares against for the expression auto-clean.
		editor.putLong("time_last_created_main_activity", System.currentTimeMillis());
		editor.commit();
		super.onDestroy();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		KeyboardController keyboard = keyboardController;
		// When volume-key navigation is enabled and the expression is not empty, volume up and
		// volume down move the cursor. The second argument is true only when the key repeat count
		// is at most 1. With an empty expression the keys fall through to super, which handles
		// them normally.
		ExpressionEditor display = keyboard.input;
		//hardware volume keys move through the expression
		if (KeyboardController.useVolumeButtons
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& display.expressionField.length() != 0)
		{
			AppGlobals.playKeySound(0);
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			{
				display.moveCursor(true, event.getRepeatCount() <= 1);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				display.moveCursor(false, event.getRepeatCount() <= 1);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (handleMenuItem(item.getItemId()))
			return true;
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onPause()
	{
		// Saves the input state and the memory, removing the key when memory is empty, so that
		// onCreate can restore both.
		if (inputController != null)
		{
			//save input and memory state
			SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
			
			inputController.saveState(editor);
			MemoryView memory = AppGlobals.memoryView;
			if (editor != null)
			{
				BigDecimal value = (BigDecimal) memory.value;
				if (value != null)
					editor.putString("current_memory", value.toString());
				else
					editor.remove("current_memory");
			}
			editor.commit();
		}
		// Written on every pause as well, so the auto-clean in onStart measures time since the
		// user last left the screen.
		SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
		editor.putLong("time_last_created_main_activity", System.currentTimeMillis());
		editor.commit();
		super.onPause();
	}
	
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The editor restores its input from the bundle only when it exists.
		if (inputController != null)
			inputController.loadState(savedInstanceState);
		
		MemoryView memory = AppGlobals.memoryView;
		if (memory != null && (Object) savedInstanceState instanceof SharedPreferences)
		{
			SharedPreferences prefs = (SharedPreferences) (Object) savedInstanceState;
			if (prefs.contains("current_memory"))
				memory.setValue(new BigDecimal(prefs.getString("current_memory", null)));
		}
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// If AppGlobals has lost its activity reference, it is re-initialised and the screen
		// restarted, so nothing below runs on half-built state.
		if (AppGlobals.mainActivity == null)
		{
			AppGlobals.init(this);
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			return;
		}
		else if (needsRestart)
		{
			needsRestart = false;
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			return;
		}
		
		// The license dialog appears on each resume until a license_consent key is stored.
		if (!AppGlobals.sharedPrefs.contains("license_consent"))
		{
			showDialog(101);
		}
		
		Hashtable changedSettings = SettingsActivity.changedPrefs;
		// Settings changed elsewhere are applied once here, then cleared so the next resume does
		// not apply them again.
		if (changedSettings != null && changedSettings.size() > 0)
		{
			applySettings(changedSettings);
			changedSettings.clear();
		}
		
		if (inputController != null)
		{
			// The input sizing and the memory refresh run after short delays (50 ms and 60 ms),
			// once layout has had time to happen.
			AppGlobals.uiHandler.postDelayed(new InputSizeTask(this), 50L);
		}
		
		if (needsRefresh)
		{
			KeyboardController keyboard = AppGlobals.keyboardHelper;
			if (keyboard != null)
			{
				needsRefresh = false;// false to avoid repeating on next repeated onResume()
				keyboard.showSecondKeyboardTutorial();
			}
		}
		
		AppGlobals.uiHandler.postDelayed(new MemoryRefreshTask(), 60L);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		// The editor writes its state into the bundle before super saves the views.
		if (inputController != null)
			inputController.saveState(outState);
		
		MemoryView memory = AppGlobals.memoryView;
		if (memory != null && (Object) outState instanceof SharedPreferences.Editor)
		{
			SharedPreferences.Editor editor = (SharedPreferences.Editor) (Object) outState;
			BigDecimal value = (BigDecimal) memory.value;
			if (value != null)
				editor.putString("current_memory", value.toString());
			else
				editor.remove("current_memory");
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public final boolean onSearchRequested()
	{
		// Value 4 tries to toggle time mode; if that returns false, it switches mode and tries
		// again. Value 0 returns false so the platform handles the key. Any other unlisted value
		// consumes the key without doing anything.
		switch (searchButtonUsage)
		{
			case 1:
				toggleNormalMode();
				break;
			case 2:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case 3:
				startActivity(new Intent(this, InfoActivity.class));
				break;
			case 4:
				if (!inputController.toggleTimeMode())
				{
					toggleNormalMode();
					inputController.toggleTimeMode();
				}
				break;
			case 5:
				showDialog(10);
				break;
			case 6:
				keyboardController.scrollKeyboard(-1, true);
				break;
			case 0:
				return false;// go to default capture
		}
		return true;
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			// A new install is one with no "ver" in the activity preferences and no
			// time_installation in the shared preferences.
			if (!settings.contains("ver")
					&& AppGlobals.sharedPrefs != null
					&& !AppGlobals.sharedPrefs.contains("time_installation"))
			{// new installation.
				SharedPreferences.Editor e = AppGlobals.sharedPrefs.edit();
				e.putLong("time_installation", Calendar.getInstance().getTimeInMillis());
				{//different languages compatibility
					// If the locale uses a comma as decimal separator, the fraction separator
					// becomes ',' and grouping option 2 becomes "."; if it uses a comma for
					// grouping instead, grouping option 2 is selected. The priority and welcome
					// dialogs follow.
					if (DecimalFormatSymbols.getInstance().getDecimalSeparator() == ',')
					{
						e.putString("fraction_part_separator", ",");
						ExpressionEditor.fractionSeparator = ',';
						ExpressionEditor.groupingSeparators[2] = ".";
					}
					else if (DecimalFormatSymbols.getInstance().getGroupingSeparator() == ',')//separate thousands with dot
					{
						e.putString("digit_grouping_separator", "2");
						ExpressionEditor.groupingSeparatorIndex = 2;
					}
				}
				e.commit();
				showDialog(17);
				showDialog(0);
				AppSettings.saveVersion(this);
			}
			else
			{
				String ver = AppSettings.getVersionName(this);
				if (!settings.getString("ver", "").equals(ver))
				{
					// Migrations depend on the stored ver_code and stack up. For example, a stored
					// 10310 runs the 10313 and 10322 steps but not the 20 and 10309 steps.
					int verCode = settings.getInt("ver_code", 0);
					
					if (verCode < 20)
					{
						SharedPreferences.Editor preferencesEditor = AppGlobals.sharedPrefs.edit();
						preferencesEditor.remove("search_button_usage");
						preferencesEditor.remove("INFO_radix_info");
						preferencesEditor.remove("show_info_panel");
						preferencesEditor.commit();
					}
					
					if (verCode < 10309)
					{
						//convert
						boolean allowMultiline = AppGlobals.sharedPrefs
								.getBoolean("allow_multiline", true);
						
						SharedPreferences.Editor preferencesEditor = AppGlobals.sharedPrefs.edit();
						preferencesEditor.remove("allow_multiline");
						// true becomes "5" and false becomes "1". percent_method_asked is set so
						// the percent-method question is not asked.
						preferencesEditor.putString("allow_count_lines", allowMultiline ? "5" : "1");
						preferencesEditor.putBoolean("percent_method_asked", true);
						preferencesEditor.commit();
						
						AppGlobals.displayHelper.applyPreferences(null);
					}
					
					if (verCode < 10313)
					{
						boolean allowDefaultOP = AppGlobals.sharedPrefs
								.getBoolean("use_operations_priority", true);
						
						SharedPreferences.Editor preferencesEditor = AppGlobals.sharedPrefs.edit();
						preferencesEditor.remove("use_operations_priority");
						// The old boolean becomes a string: true is "1" and false is "0".
						preferencesEditor.putString("operations_priority", allowDefaultOP ? "1" : "0");
						preferencesEditor.commit();
						
						AppGlobals.displayHelper.applyPreferences(null);
					}
					
					if (verCode < 10322)
					{
						SharedPreferences.Editor preferencesEditor = AppGlobals.sharedPrefs.edit();
						boolean addStars = AppGlobals.sharedPrefs
								.getBoolean("show_longpress_marking", true);
						preferencesEditor.remove("show_longpress_marking");
						preferencesEditor.putString("show_buttons_upper_labels", addStars ? "1" : "0");
						
						MyButton.compactMode = false;
						
						String value = AppGlobals.sharedPrefs.getString("allow_count_lines", "nothing");
						// A stored "3" is raised to "5".
						if ("3".equals(value))
						{
							preferencesEditor.putString("allow_count_lines", "5");
						}
						
						preferencesEditor.commit();
						
						AppGlobals.displayHelper.applyPreferences(null);
					}
					
					showDialog(2);
					// 12*30*24*3600 is 31,104,000, which still fits in an int; multiplying by
					// 1000L makes the result a long, 360 days in milliseconds. The other timer is
					// 180 days.
					AppSettings.saveLong("time_to_check_new_version",
							System.currentTimeMillis()+12*30*24*3600*1000L);
					AppSettings.saveLong("time_to_propose_pro_version",
							System.currentTimeMillis()+6*30*24*3600*1000L);
					
					AppSettings.saveVersion(this);
				}
				
			}
			
			
			// versionChecked is static, so this check runs once per process. A stored time of 0
			// only schedules the next check, without showing the dialog.
			if (!AppSettings.versionChecked)
			{
				AppSettings.versionChecked = true;
				long time = AppGlobals.sharedPrefs.getLong("time_to_check_new_version", 0);
				if (time <= System.currentTimeMillis())
				{
					if (time > 0)
						showDialog(103);//Not show for first acvation
					AppSettings.saveLong("time_to_check_new_version",
							System.currentTimeMillis()+12*30*24*3600*1000L);
				}
			}
			
		}
		
		if (AppGlobals.sharedPrefs != null)
		{
			// The previous timestamp is read before it is overwritten with now.
			long lastActivity = AppGlobals.sharedPrefs
					.getLong("time_last_created_main_activity", 0);
			long now = System.currentTimeMillis();
			SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
			if (editor != null)
			{
				editor.putLong("time_last_created_main_activity", now);
				editor.commit();
				
				if (AppGlobals.sharedPrefs.contains("expression_auto_clean")
						&& !AppSettings.skipAutoClean)
				{
					String sValue = AppGlobals.sharedPrefs
							.getString("expression_auto_clean", "30");
					int minutes = Integer.parseInt(sValue);
					
					// With the default "30", time is 1,800,000 ms. If the last visit was more than
					// that long ago, the input is saved to history and cleared.
					long time = minutes*60*1000;
					
					if (time > 0 && now-time > lastActivity)
						if (AppGlobals.displayHelper != null)
						{
							AppGlobals.displayHelper.autoSaveHistory(false);
							AppGlobals.displayHelper.clearInput();
						}
					
				}
				else
				{
					// A set skipAutoClean skips one clean and is then reset. It is also reset when
					// no auto-clean preference exists.
					AppSettings.skipAutoClean = false;
				}
			}
		}
		
	}
}
