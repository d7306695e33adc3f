package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the encrypted SQLite wrapper's prepared statement: get_cursor runs the query on
 * Android's SQLite and hands back its cursor.
 */
public class Stmt {
	private final SQLiteDatabase db;
	private final String sql;

	Stmt(SQLiteDatabase db, String sql) {
		this.db = db;
		this.sql = sql;
	}

	public Cursor get_cursor() throws Exception {
		try {
			return db.rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new Exception(String.valueOf(e.getMessage()));
		}
	}
}
