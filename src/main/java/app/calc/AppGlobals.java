/*
 * Holds process-wide static state for the calculator: the main activity, preferences, database
 * helper, UI helpers and sound and vibration handles. Every other class reaches these through
 * static fields. The static initializer builds the two modes, basic then radix, and activates the
 * first before init is ever called. init must run with the main activity before getString,
 * getClipboard, getDatabase, showToast or vibrate are used, because each of them dereferences
 * mainActivity or dbHelper. setMode coordinates mode switches with AppSettings.activeMode, so the
 * mode being left can rewrite its input before the new one resets.
 */
package app.calc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.core.AppSettings;
import app.keypad.KeyboardController;
import my.android.calc.MainActivity;
import my.android.procalc.R;

public abstract class AppGlobals {

// * * * * * *     Fields.
//{{
public static Vibrator vibrator;				// Current vibrator instance.
public static DisplayMetrics displayMetrics;	// Current display metrics.
public static boolean toastEnabled = true;		// Show toast messages ?
public static int vibrateDuration = 35;		// Vibrate duration.
/**
 * Created when the class loads, so it binds to the looper of the thread that first touches
 * AppGlobals; ButtonRepeatTask and UiTask repost themselves on it.
 */
public final static Handler uiHandler = new Handler();
/**
 * modes is filled in the static block as [basic, radix]; setMode points currentMode at one of
 * them.
 */
public static AppSettings currentMode, modes[];
public static AudioManager audioManager;
public static SoundPool soundPool;
public static HistoryDbHelper dbHelper;
public static Toast currentToast;
/**
 * -1 until set elsewhere; in playKeySound, a soundEffectId below -100 means the effect is chosen
 * from the key's feature.
 */
public static int soundId = -1, soundEffectId = -1;
public static MemoryView memoryView;
public static InfoPanel infoPanel;
public static HistoryStore historyStore;
public static ExpressionEditor displayHelper;
public static KeyboardController keyboardHelper;
public static MainActivity mainActivity;
public static SQLiteDatabase database;
public static ClipboardManager clipboardManager;
public static SharedPreferences sharedPrefs;

static {
	// Create modes and select the first one.
	BasicMode standardMode = new BasicMode();
	// The basic mode uses the default parser and hides its mode indicator.
	standardMode.parser = BasicMode.DEFAULT_PARSER;
	standardMode.showMode = false;
	modes = new AppSettings[] { standardMode, new RadixMode() };
	// Activating index 0 at class load means currentMode is set before any caller reads it.
	setMode(0);
}
//}}

// * * * * * *     Methods.
//{{
public static ClipboardManager getClipboard() {
	// Fetched from the main activity on first use, then cached.
	if (clipboardManager == null) {
		clipboardManager = (ClipboardManager)mainActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
	}
	return clipboardManager;
}

public static int getModeIndex() {
	// Any mode other than the first maps to 1, the radix mode's position in modes.
	return currentMode == modes[0] ? 0 : 1;
}

public static SQLiteDatabase getDatabase() {
	// Reopens when never opened or closed since. A failure is retried once after a half-second
	// pause, and if that also fails null is returned, so callers must handle null.
	if (database == null || !database.isOpen()) {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			try {
				// Wait and try again.
				Thread.sleep(500);			// 0.5 sec.
				database = dbHelper.getWritableDatabase();
			} catch (SQLiteException | InterruptedException ex2) {
				// If failed, return null.
				database = null;
			}
		}
	}
	return database;
}

public static String getString(int resourceId) {
	return mainActivity.getResources().getString(resourceId);
}

public static void init(MainActivity mainActivity) {
	// Create database.
	AppGlobals.mainActivity = mainActivity;
	// Schema version 2; an older version-1 file gets the comment column through
	// HistoryDbHelper.onUpgrade.
	dbHelper = new HistoryDbHelper(AppGlobals.mainActivity, "cubecalc.db", null, 2);
	// Load settings.
	sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext());
	// Init helpers.
	infoPanel = new InfoPanel(mainActivity);
	historyStore = new HistoryStore();
	memoryView = new MemoryView();
}

public static void playKeySound(int featureId) {
	// Get sound manager.
	if (AppGlobals.soundPool != null) {
		// A loaded sound pool takes precedence: soundId plays at 10% volume on both channels with
		// no loop, and system effects are skipped.
		AppGlobals.soundPool.play(AppGlobals.soundId, 0.1f, 0.1f, 1, 0, 1.0f);
	} else {
		AudioManager am;
		if ((am = AppGlobals.audioManager) != null) {
			// Get type of sound.
			int type = AppGlobals.soundEffectId;
			// Values below -100 ask for a choice by key. Clear and delete give the delete sound,
			// result gives the return sound, and history, keyboard, base and res keys give the
			// spacebar sound. Other keys get a click when the value is exactly -101, otherwise the
			// standard key sound. Values of -100 and above go straight to playSoundEffect.
			if (type < -100) {
				if (featureId == R.array.feat_clear || featureId == R.array.feat_del) {
					type = AudioManager.FX_KEYPRESS_DELETE;
				} else if (featureId == R.array.feat_result) {
					type = AudioManager.FX_KEYPRESS_RETURN;
				} else if (featureId == R.array.feat_open_his || featureId == R.array.feat_prim_kbd || featureId == R.array.feat_second_kbd || featureId == R.array.feat_base || featureId == R.array.feat_res) {
					type = AudioManager.FX_KEYPRESS_SPACEBAR;
				} else {
					type = type == -101 ? AudioManager.FX_KEY_CLICK : AudioManager.FX_KEYPRESS_STANDARD;
				}
			}
			// Create sound effect.
			am.playSoundEffect(type, 0.15f);
		}
	}
	// Vibrate.
	vibrate(vibrateDuration);
}

public static void sendFeedbackMail(Activity activity) {
	// Any failure, such as no mail app, is swallowed silently.
	try {
		// Create intent.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri data = Uri.parse("mailto:");
		intent.setData(data);
		String[] addresses = {"feedback@app.example"};
		intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		// The subject is the app label, the version name, then the device model and Android
		// release inside braces.
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mainactivity_label) + " " + AppSettings.getVersionName(activity) + " {" + Build.MODEL + " " + Build.VERSION.RELEASE + "}");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		// open mail app.
		activity.startActivity(Intent.createChooser(intent, getString(R.string.menuitem_send_using)));
	} catch (Exception ex) {
	}
}

public static void shareText(String message) {
	// Create intent.
	Intent intent = new Intent(Intent.ACTION_SEND);
	// Sends the message as plain text through a chooser, with the localized calculations label as
	// subject.
	intent.setType("text/plain");
	intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.calculations));
	intent.putExtra(Intent.EXTRA_TEXT, message);
	// Show chooser.
	mainActivity.startActivity(Intent.createChooser(intent, getString(R.string.menuitem_send_using)));
}

public static void setMode(int modeIndex) {
	// currentMode is reassigned even when that mode is already active, but the mode hooks run only
	// on a real change. The old mode first converts its input to decimal, then the new mode resets
	// its radix; switching from radix (1) to basic (0) therefore rewrites a HEX entry in decimal.
	AppSettings mode = currentMode = modes[modeIndex];
	AppSettings previous = AppSettings.activeMode;
	if (previous != mode) {
		// Leave previous mode and enter the new one.
		if (previous != null) {
			previous.convertInputToDecimal();
		}
		(AppSettings.activeMode = currentMode).resetRadix();
	}
}

public static void showMessageAndVibrate(int msgId) {
	showToast(mainActivity.getResources().getString(msgId));
	// Vibrates 1.5 times the key duration: 35 ms gives 52.5, truncated to 52 ms.
	vibrate((int)(1.5 * vibrateDuration));
}

public static void showMessage(int msgId) {
	showToast(mainActivity.getResources().getString(msgId));
}

public static void showToast(String text) {
	if (toastEnabled) {
		Toast t;
		// One Toast object is created on first use and then reused with new text.
		if ((t = AppGlobals.currentToast) == null) {
			currentToast = Toast.makeText(AppGlobals.mainActivity.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			t.setText(text);
		}
		AppGlobals.currentToast.show();
	}
}

public static void vibrate(int milliseconds) {
	try {
		// Zero or negative durations do nothing. The vibrator service is fetched once and cached,
		// and any exception is swallowed.
		if (milliseconds > 0) {
			// Vibrate for number of milliseconds.
			if (vibrator == null)
				vibrator = (Vibrator)AppGlobals.mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(milliseconds);
		}
	} catch (Exception ex) {
	}
}
//}}
}
