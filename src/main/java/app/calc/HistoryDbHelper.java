/*
 * SQLiteOpenHelper for the history table, plus a helper that reads a named string column from a
 * cursor passed as Object.
 */
package app.calc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class HistoryDbHelper extends SQLiteOpenHelper {

// * * * * * *     Methods.
//{{
public static String getColumnString(Object cursor, String name) {
	// Looks up the column index by name on every call.
	return ((Cursor)cursor).getString(((Cursor)cursor).getColumnIndex(name));
}
//}}

// * * * * * *     SQLiteOpenHelper Implementation.
//{{
@Override public void onCreate(SQLiteDatabase db) {
	// Timestamps default to the insert time and locked to false, so an insert needs only
	// expression and result.
	db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY,expression TEXT NOT NULL,result TEXT NOT NULL,created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,updated DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,locked BOOL NOT NULL DEFAULT FALSE,comment TEXT DEFAULT NULL)");
}

@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	if (oldVersion < newVersion) {
		// The only upgrade step is from version 1: it adds the comment column. A failure, for
		// example when the column already exists, is ignored so the upgrade still completes.
		if (oldVersion == 1) {
			try {
				db.execSQL("ALTER TABLE history ADD comment TEXT DEFAULT NULL;");
			} catch (SQLiteException ex) {
				// Ignored.
			}
		}
	}
}

public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	super(context, name, factory, version);
}
//}}
}
