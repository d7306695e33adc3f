package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Replacement for the encrypted SQLite wrapper (package SQLite3) that no registry serves for this
 * JVM. It hands every call on to Android's SQLite. The files are not encrypted: key and rekey keep
 * a hash of the password in the table sqlite3_key, key must match it before anything else runs,
 * and rekey("") removes it.
 */
public class Database {
	private static final String KEY_TABLE = "sqlite3_key";
	private SQLiteDatabase db;
	private boolean locked;

	/**
	 * Mode bits as in sqlite3_open_v2: 1 read-only, 2 read-write, 4 create.
	 */
	public void open(String path, int mode) throws Exception {
		close();
		int flags = (mode & 2) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		if ((mode & 4) != 0) {
			flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		}
		try {
			db = SQLiteDatabase.openDatabase(path, null, flags);
		} catch (RuntimeException e) {
			throw new Exception(String.valueOf(e.getMessage()));
		}
		locked = storedKey() != null;
	}

	public void key(String password) throws Exception {
		String stored = storedKey();
		locked = stored != null && !stored.equals(hash(password));
		if (locked) {
			throw new Exception("file is encrypted or is not a database");
		}
	}

	public void rekey(String password) throws Exception {
		checkOpen();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + KEY_TABLE + " (k TEXT)");
			db.execSQL("DELETE FROM " + KEY_TABLE);
			if (password != null && password.length() > 0) {
				db.execSQL("INSERT INTO " + KEY_TABLE + " (k) VALUES (?)", new Object[] { hash(password) });
			} else {
				db.execSQL("DROP TABLE " + KEY_TABLE);
			}
		} catch (RuntimeException e) {
			throw new Exception(String.valueOf(e.getMessage()));
		}
	}

	public void exec(String sql, Callback cb) throws Exception {
		exec(sql, cb, null);
	}

	/**
	 * Each '%q' (or %q) in sql takes the next argument; the arguments are bound as parameters.
	 */
	public void exec(String sql, Callback cb, String[] args) throws Exception {
		checkOpen();
		try {
			if (args == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql.replace("'%q'", "?").replace("%q", "?"), args);
			}
		} catch (RuntimeException e) {
			throw new Exception(String.valueOf(e.getMessage()));
		}
	}

	public Stmt prepare(String sql) throws Exception {
		checkOpen();
		return new Stmt(db, sql);
	}

	public void close() throws Exception {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private void checkOpen() throws Exception {
		if (db == null) {
			throw new Exception("database not open");
		}
		if (locked) {
			throw new Exception("file is encrypted or is not a database");
		}
	}

	private String storedKey() throws Exception {
		if (db == null) {
			throw new Exception("database not open");
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT k FROM " + KEY_TABLE, null);
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static String hash(String password) {
		try {
			byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(
					String.valueOf(password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.lang.Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
