package androidx.emoji2.text;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import app.calc.AppGlobals;

/** The history store: rows of the table "history" that HistoryDbHelper creates. */
public final class c {
	/** What a click on a history record does: 0 ask, 1 menu, 2 take expression, 3 take result. */
	public static int c;
	/** Time limit choice of "history_time_limit". */
	public static int d;
	/** Most unlocked records kept; 0 keeps all. */
	public static int e = 50;
	/** True until the first pruning. */
	public static boolean b = true;

	public c() {
	}

	/** Adds a record. */
	public static void c(String expression, String result) {
		ContentValues values = new ContentValues();
		values.put("expression", expression);
		values.put("result", result);
		AppGlobals.getDatabase().insert("history", null, values);
	}

	/** Keeps only the newest e unlocked records. */
	public static void d() {
		if (e > 0)
			AppGlobals.getDatabase().execSQL("DELETE FROM history WHERE locked<>'true' AND _id NOT IN"
					+ " (SELECT _id FROM history WHERE locked<>'true' ORDER BY _id DESC LIMIT ?)", new Object[] {e});
	}

	public static void e(int id) {
		AppGlobals.getDatabase().delete("history", "_id=?", new String[] {String.valueOf(id)});
	}

	/** Whether the history holds no record. */
	public static boolean h() {
		return DatabaseUtils.queryNumEntries(AppGlobals.getDatabase(), "history") == 0;
	}

	/** Sets one column of a record and marks it updated. */
	public static void j(int id, String column, String value) {
		AppGlobals.getDatabase().execSQL("UPDATE history SET " + column + "=?, updated=CURRENT_TIMESTAMP WHERE _id=?",
				new Object[] {value, id});
	}
}
