/*
 * Stores calculations in the "history" table and applies the shared history settings held in
 * static fields. Every method runs straight against the database returned by
 * AppGlobals.getDatabase(), so no instance is needed. A record is added unlocked, and later
 * pruning decides how many unlocked records stay. Records whose locked column is 'true' are never
 * pruned, but delete removes any record by _id.
 */
package app.calc;

import android.content.ContentValues;
import android.database.DatabaseUtils;

/** The history store: rows of the table "history" that HistoryDbHelper creates. */
public final class HistoryStore {
	/** What a click on a history record does: 0 ask, 1 menu, 2 take expression, 3 take result. */
	public static int clickAction;
	/** Time limit choice of "history_time_limit". */
	public static int timeLimit;
	/** Most unlocked records kept; 0 keeps all. */
	public static int numberLimit = 50;
	/** True until the first pruning. */
	public static boolean firstPrune = true;

	public HistoryStore() {
	}

	/** Adds a record. */
	public static void add(String expression, String result) {
		ContentValues values = new ContentValues();
		values.put("expression", expression);
		values.put("result", result);
		AppGlobals.getDatabase().insert("history", null, values);
	}

	/** Keeps only the newest numberLimit unlocked records. */
	public static void pruneToLimit() {
		// With a limit of 50 and 60 unlocked rows, the subquery keeps the 50 highest _id values.
		// The 10 oldest unlocked rows go, and locked rows are never touched.
		if (numberLimit > 0)
			AppGlobals.getDatabase().execSQL("DELETE FROM history WHERE locked<>'true' AND _id NOT IN"
					+ " (SELECT _id FROM history WHERE locked<>'true' ORDER BY _id DESC LIMIT ?)", new Object[] {numberLimit});
	}

	public static void delete(int id) {
		AppGlobals.getDatabase().delete("history", "_id=?", new String[] {String.valueOf(id)});
	}

	/** Whether the history holds no record. */
	public static boolean isEmpty() {
		// Counts every row, so a history holding only locked records is not empty.
		return DatabaseUtils.queryNumEntries(AppGlobals.getDatabase(), "history") == 0;
	}

	/** Sets one column of a record and marks it updated. */
	public static void update(int id, String column, String value) {
		// Besides the chosen column, the updated timestamp is refreshed on every call, and the id
		// is bound as the second argument.
		AppGlobals.getDatabase().execSQL("UPDATE history SET " + column + "=?, updated=CURRENT_TIMESTAMP WHERE _id=?",
				new Object[] {value, id});
	}
}
