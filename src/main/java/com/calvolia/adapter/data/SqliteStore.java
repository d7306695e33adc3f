/*
 * Keeps one process-wide SQLiteDatabase in a static field and offers static helpers that insert,
 * update, delete and read rows in tables named by a String passed as an Object. initialize must
 * run before the other helpers, because they use the shared database without opening it;
 * closeIfUnused later closes it and clears the field so that initialize can open it again. Tables
 * made by ensureTable hold an autoincrement PRIID plus a text VALUE column, which the single-value
 * helpers read and write. Readers address rows by 1-based position in an unordered query, while
 * updates and deleteById match PRIID directly. Typed readers convert each column according to a
 * parallel array of type names.
 */
package com.calvolia.adapter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.MscLogger;
import com.calvolia.net.NetManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SqliteStore {

	/**
	 * Shared by the helpers; it is null until initialize succeeds and becomes null again after
	 * closeIfUnused.
	 */
	private static SQLiteDatabase database;

	public static void initialize(Context ctx) {
		// Opens the database only once, so later calls do nothing while a database is held. If
		// opening throws, the field stays null and the error is only logged.
		if (database == null) {
			DatabaseHelper helper = new DatabaseHelper(ctx);
			try {
				// get database
				database = helper.getWritableDatabase();
			} catch (Exception ex) {
				MscLogger.logException(ex);
			}
		}
	}

	public static void reserved(Object dbconn_obj) {
		// do nothing
	}

	/**
	 * Decodes length bytes starting at offset as UTF-8 and stores them as one VALUE row through
	 * insertValue, returning its result; null data stores an empty string.
	 */
	public static int insertBytes(Object dbconn_obj, byte[] sendData,
			int offset, int length) {
		int index = -1;
		String str = "";

		try {
			str = (sendData == null) ? "" : new String(sendData, offset,
					length, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		index = insertValue(dbconn_obj, str);

		return index;
	}

	/**
	 * Casts dbconn_obj to the table name and inserts one row with content, or "" for null, in
	 * VALUE. Returns 1 once insert returns without throwing and -1 after a logged exception; the
	 * new row id is not returned.
	 */
	public static int insertValue(Object dbconn_obj, String content) {
		int index = -1;
		String tableName = (String) dbconn_obj;
		String name = (content == null) ? "" : content;
		try {
			ContentValues cv = new ContentValues();
			cv.put("VALUE", name);
			database.insert(tableName, null, cv);
			index = 1;
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return index;
	}

	/**
	 * Builds one row from the parallel keys and values arrays. A null, empty or length-mismatched
	 * array returns -1 before the database is touched. Only Integer, String, byte[], Boolean and
	 * Byte values are put, so a null value or one of another type leaves its column out of the
	 * row.
	 */
	public static int insertValues(Object dbconn_obj, String[] keys,
			Object[] values, byte[] sendData, int offset, int length) {
		int index = -1;
		String tableName = (String) dbconn_obj;
		if (keys == null) {
			return index;
		}
		if (keys.length == 0) {
			return index;
		}
		if (values == null) {
			return index;
		}
		if (values.length == 0) {
			return index;
		}
		if (keys.length != values.length) {
			return index;
		}

		try {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < keys.length; i++) {
				if (values[i] instanceof Integer) {
					cv.put(keys[i], (Integer) values[i]);
				} else if (values[i] instanceof String) {
					cv.put(keys[i], (String) values[i]);
				} else if (values[i] instanceof byte[]) {
					cv.put(keys[i], (byte[]) values[i]);
				} else if (values[i] instanceof Boolean) {
					cv.put(keys[i], (Boolean) values[i]);
				} else if (values[i] instanceof Byte) {
					cv.put(keys[i], (Byte) values[i]);
				}
			}
			database.insert(tableName, null, cv);
			index = 1;
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return index;
	}

	/**
	 * Deletes the i-th row of an unordered query, counting from 1, by first reading that row's
	 * PRIID; for example, i = 2 moves to position 1 and deletes by the PRIID found there. An
	 * out-of-range i on a non-empty table makes getInt throw, and the logged exception deletes
	 * nothing. On an empty table priId stays -1, which matches no autoincrement id.
	 */
	public static void deleteRecord(Object dbconn_obj, int i) {
		String tableName = (String) dbconn_obj;
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, new String[]{
					"VALUE", "PRIID"}, null, null, null, null, null);
			int priId = -1;
			mCursor.moveToPosition(i - 1);
			if (mCursor.getCount() > 0) {
				priId = mCursor.getInt(1);
			}
			mCursor.close();
			database.delete(tableName, "PRIID" + "="
					+ priId, null);
		} catch (Exception ex) {
			if (mCursor != null) {
				mCursor.close();
			}
			MscLogger.logException(ex);
		}
	}

	/**
	 * Unlike the position-based readers, i here is the PRIID itself. Errors are swallowed without
	 * logging.
	 */
	public static void updateValue(Object dbconn_obj, int i, String content) {
		String tableName = (String) dbconn_obj;
		try {
			ContentValues values = new ContentValues();
			values.put("VALUE", content);
			database.update(tableName, values, "PRIID" + "="
					+ i, null);
		} catch (Exception e) {
		}
	}

	/**
	 * "value" matches the VALUE column because SQLite column names ignore case. Only the bytes
	 * offset..offset+length are decoded as UTF-8 and stored as text. Null data stores "".
	 */
	public static void updateBytes(Object dbconn_obj, int i, byte[] sendData,
			int offset, int length) {
		String tableName = (String) dbconn_obj;
		try {
			ContentValues values = new ContentValues();
			values.put("value", (sendData == null) ? "" : new String(sendData,
					offset, length, "utf-8"));
			database.update(tableName, values, "PRIID" + "="
					+ i, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same type dispatch as insertValues, applied as an update of the row whose PRIID
	 * equals i. A null keys array, or a values array shorter than keys, throws; the exception is
	 * logged and nothing changes.
	 */
	public static void updateValues(Object dbconn_obj, int i, String[] keys,
			Object[] values) {
		String tableName = (String) dbconn_obj;
		try {
			ContentValues cv = new ContentValues();
			for (int j = 0; j < keys.length; j++) {
				if (values[j] instanceof Integer) {
					cv.put(keys[j], (Integer) values[j]);
				} else if (values[j] instanceof String) {
					cv.put(keys[j], (String) values[j]);
				} else if (values[j] instanceof byte[]) {
					cv.put(keys[j], (byte[]) values[j]);
				} else if (values[j] instanceof Boolean) {
					cv.put(keys[j], (Boolean) values[j]);
				} else if (values[j] instanceof Byte) {
					cv.put(keys[j], (Byte) values[j]);
				}
			}
			database.update(tableName, cv, "PRIID" + "="
					+ i, null);
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
	}

	/**
	 * Sets each fields[j] to values[j] as text on the rows that match where, binding its ?
	 * placeholders from whereargs; a null where updates every row. Returns -1 if the table
	 * argument is not a String, fields is null or the update throws, and 1 otherwise.
	 */
	public static int updateRows(Object dbconn_obj, String[] fields,
			String[] values, String where, String[] whereargs) {

		if (!(dbconn_obj instanceof String)) {
			return -1;
		}

		String tableName = (String) dbconn_obj;
		if (fields == null) {
			return -1;
		}
		try {
			ContentValues cv = new ContentValues();
			for (int j = 0; j < fields.length; j++) {
				cv.put(fields[j], values[j]);
			}
			database.update(tableName, cv, where, whereargs);
		} catch (Exception ex) {
			MscLogger.logException(ex);
			return -1;
		}
		return 1;
	}

	/**
	 * Predicts the next PRIID as the PRIID of the unordered query's final row plus one. For
	 * example, a last PRIID of 7 gives 8, an empty table gives 1 and a failure gives -1.
	 */
	public static int nextId(Object dbconn_obj) {
		String tableName = (String) dbconn_obj;
		int count = -1;
		try {
			Cursor mCursor = database.query(tableName, new String[]{
					"VALUE", "PRIID"}, null, null, null, null, null);
			if (mCursor != null) {
				int total = mCursor.getCount();
				if (total > 0) {
					if (mCursor.moveToLast()) {
						count = mCursor.getInt(1);
						count += 1;
					}
				} else if (total == 0) {
					count = 1;
				}
				mCursor.close();
			}
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return count;
	}

	/**
	 * Leaves the database open while NetManager reports a started service. Otherwise it closes the
	 * database and nulls the field, so the next initialize opens a fresh connection.
	 */
	public static void closeIfUnused() {
		if (NetManager.isStartedService()) {
			return;
		}

		if (database != null) {
			if (database.isOpen()) {
				database.close();
			}
			database = null;
		}

	}

	/**
	 * Deletes by PRIID, not by position. Returns the number of rows removed, which is 0 if none
	 * matched, or -1 after a logged exception.
	 */
	public static int deleteById(Object record_store, int id) {
		String tableName = (String) record_store;
		int index = -1;
		try {
			index = database.delete(tableName, "PRIID"
					+ "=" + id, null);
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return index;
	}

	/**
	 * where_key is a WHERE clause whose ? marks are bound from args, and a null clause deletes
	 * every row. Returns the deleted-row count, or -1 on a logged exception.
	 */
	public static int deleteRows(Object record_store, String where_key,
			String args[]) {

		String tableName = (String) record_store;
		int count = -1;
		try {
			count = database.delete(tableName, where_key, args);
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return count;
	}

	/**
	 * Returns the UTF-8 bytes of getText's result for the same 1-based position. Because getText
	 * yields "" on failure, this gives an empty array in that case, and null only when the stored
	 * value is NULL.
	 */
	public static byte[] getBytes(Object record_store, int index) {
		byte[] bytes;
		String text = null;
		try {
			text = getText(record_store, index);

			if (text == null) {
				return null;
			}

			bytes = text.getBytes("utf-8");

		} catch (UnsupportedEncodingException e) {
			bytes = null;
			e.printStackTrace();
			MscLogger.logException(e);
		}

		return bytes;
	}

	/**
	 * Reads the value column of the id-th row (1-based) of an unordered query, so id is a position
	 * and not a PRIID; for example, id 3 reads position 2. An empty table, an out-of-range id and
	 * a query error all return "", and finally closes the cursor on every path.
	 */
	public static String getText(Object record_store, int id) {
		String tableName = (String) record_store;
		String data = "";
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, new String[]{
					"value"}, null, null, null, null, null);
			mCursor.moveToPosition(id - 1);
			if (mCursor.getCount() > 0) {
				data = mCursor.getString(0);
			}
		} catch (Exception ex) {
			data = "";
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}

		return data;
	}

	/**
	 * Returns false when initialize never succeeded or closeIfUnused has cleared the field.
	 */
	public static boolean isOpen() {
		if (database == null) {
			return false;
		}
		return database.isOpen();
	}

	/**
	 * Delegates to readRecordAt and returns its result unchanged, including null.
	 */
	public static Object[] readRecord(Object record_store, int id,
			String[] columns, String[] database_types) {

		Object[] keys = readRecordAt(record_store, id, columns, database_types);
		if (keys == null) {
			return null;
		}
		return keys;
	}

	/**
	 * Works like updateBytes: it decodes the byte range as UTF-8 into VALUE of the row whose PRIID
	 * equals index. Errors are printed, not logged.
	 */
	public static void setTextFromBytes(Object record_store, int index,
			byte[] sendData, int offset, int length) {

		String tableName = (String) record_store;
		try {
			ContentValues values = new ContentValues();
			values.put("VALUE",
					(sendData == null) ? "" : new String(sendData, offset,
							length, "utf-8"));
			database.update(tableName, values, "PRIID" + "="
					+ index, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all rows, then resets the table's sqlite_sequence entry to 0 so the next
	 * autoincrement PRIID starts at 1 again. Does nothing while the database field is null.
	 */
	public static void clearTable(String table) {
		if (database == null) {
			return;
		}
		String sql = "delete from " + table;
		try {
			database.execSQL(sql);
			sql = "update sqlite_sequence SET seq = 0 where name = ?";
			database.execSQL(sql, new Object[]{table});
		} catch (SQLException ex) {
			MscLogger.logException(ex);
		}
	}

	public static void dropTable(String table) {
        String sql = "drop table " + table;
        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
        	MscLogger.logException(ex);
        }
    }

	/**
	 * Counts rows by running a full query over every column; returns -1 on a logged exception.
	 */
	public static int count(Object dbconn_obj) {
		String tableName = (String) dbconn_obj;
		int count = -1;
		try {
			Cursor mCursor = database.query(tableName, null, null, null, null,
					null, null);
			count = mCursor.getCount();
			mCursor.close();
		} catch (Exception ex) {
			MscLogger.logException(ex);
		}
		return count;
	}

	/**
	 * Returns tableName at once if sqlite_master already lists that name, without checking the
	 * table's columns. Otherwise, when createIfNecessary is set, it creates the table with an
	 * autoincrement PRIID and one non-null text column per field; for example, fields {"A","B"} on
	 * t give CREATE TABLE IF NOT EXISTS t (PRIID integer primary key autoincrement,A text not
	 * null,B text not null);. Only a null or "null" name returns null, and tableName is returned
	 * even when creation is skipped or fails.
	 */
	public static Object ensureTableWithColumns(String tableName,
			boolean createIfNecessary, String[] fields) {
		MscLogger.logDebug("recordStoreName:" + tableName);
		if ((tableName == null) || "null".equals(tableName)) {
			return null;
		}
		String sql = "";
		boolean isExist = false;

		// verify the table is exists? or not.
		try {
			Cursor cursor = database.query("sqlite_master",
					new String[]{"name"}, null, null, null, null, null);
			// On an empty sqlite_master, moveToFirst fails and getString throws, and the catch
			// treats that as the table being absent.
			cursor.moveToFirst();
			do {
				if (cursor.getString(0).equals(tableName)) {
					isExist = true;
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) { // If get exception then the table is not exists
			isExist = false;
		}

		// it is not exists,then we create this table
		if (isExist) {
			return tableName;
		} else {
			if (createIfNecessary) {
				sql = "CREATE TABLE IF NOT EXISTS ";

				sql += (tableName + " (" + "PRIID"
						+ " integer primary key autoincrement");

				if (fields != null) {
					if (fields.length != 0) {
						int length = fields.length;
						for (int i = 0; i < length; i++) {
							if (i == length - 1) {
								sql += "," + fields[i]
										+ " text not null);";
							} else {
								sql += "," + fields[i]
										+ " text not null";
							}
						}
					} else {
						sql += ");";
					}
				} else {
					sql += ");";
				}

				MscLogger.log("MSC LOG", sql);

				try {
					database.execSQL(sql);
				} catch (Exception ex) {
					MscLogger.logException(ex);
				}
			}
		}

		return tableName;
	}

	/**
	 * Uses the same existence check as ensureTableWithColumns, but a created table always has just
	 * PRIID and a non-null text VALUE column, the layout the VALUE helpers expect.
	 */
	public static Object ensureTable(String tableName,
			boolean createIfNecessary) {
		MscLogger.logDebug("recordStoreName:" + tableName);
		if ((tableName == null) || "null".equals(tableName)) {
			return null;
		}
		String sql = "";
		boolean isExist = false;

		// verify the table is exists? or not.
		try {
			Cursor cursor = database.query("sqlite_master",
					new String[]{"name"}, null, null, null, null, null);
			cursor.moveToFirst();
			do {
				if (cursor.getString(0).equals(tableName)) {
					isExist = true;
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) { // If get exception then the table is not exists
			isExist = false;
		}

		// it is not exists,then we create this table
		if (isExist) {
			return tableName;
		} else {
			if (createIfNecessary) {
				sql = "CREATE TABLE IF NOT EXISTS ";

				sql += (tableName + " (" + "PRIID"
						+ " integer primary key autoincrement" + ","
						+ "VALUE" + " text not null);");

				MscLogger.log("MSC LOG", sql);

				try {
					database.execSQL(sql);
				} catch (Exception ex) {
					MscLogger.logException(ex);
				}
			}
		}
		return tableName;
	}

	/**
	 * Maps a 1-based row position to that row's PRIID; for example, index 1 returns the PRIID of
	 * the query's first row. Returns -1 for an empty table or any exception, and the exception is
	 * not logged.
	 */
	public static int findId(Object dbconn_obj, int index) {
		String tableName = (String) dbconn_obj;
		int i = -1;
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, new String[]{
					"value", "PRIID"}, null, null, null, null, null);
			mCursor.moveToPosition(index - 1);
			if (mCursor.getCount() > 0) {
				i = mCursor.getInt(1);
			}
			mCursor.close();
		} catch (Exception ex) {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return i;
	}

	/**
	 * Returns the name of each sqlite_master entry, which can include indexes and other schema
	 * objects as well as tables. An exception leaves keys as it stood: null if the query failed,
	 * otherwise the array filled so far.
	 */
	public static String[] listTables(Object record_store) {
		String[] keys = null;
		try {
			Cursor mCursor = database.query("sqlite_master",
					new String[]{"name"}, null, null, null, null, null);
			keys = new String[mCursor.getCount()];
			mCursor.moveToFirst();
			int index = 0;
			do {
				keys[index++] = mCursor.getString(0);
			} while (mCursor.moveToNext());
			mCursor.close();
		} catch (Exception e) {
		}
		return keys;
	}

	/**
	 * Reads the id-th row (1-based) of a query over columns and converts each column by the name
	 * at the same index in database_types: "String" to String, "Integer" and "Byte" to Integer,
	 * "byte[]" to a blob, and anything else or null to String. Returns null for an empty table, an
	 * out-of-range id or any error, including a database_types array shorter than the column
	 * count.
	 */
	public static Object[] readRecordAt(Object record_store, int id,
			String[] columns, String[] database_types) {
		String tableName = (String) record_store;
		Object[] keys = null;
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, columns, null, null,
					null, null, null);
			mCursor.moveToPosition(id - 1);
			if (mCursor.getCount() > 0) {
				keys = new Object[mCursor.getColumnCount()];
				for (int j = 0; j < mCursor.getColumnCount(); j++) {
					String type = database_types[j];
					if (type != null && type.equals("String")) {
						keys[j] = mCursor.getString(j);
					} else if (type != null && type.equals("Integer")) {
						keys[j] = Integer.valueOf(mCursor.getInt(j));
					} else if (type != null && type.equals("byte[]")) {
						keys[j] = mCursor.getBlob(j);
					} else if (type != null && type.equals("Byte")) {
						keys[j] = Integer.valueOf(mCursor.getInt(j));
					} else {
						keys[j] = mCursor.getString(j);
					}
				}
			}
			mCursor.close();
		} catch (Exception e) {
			if (mCursor != null) {
				mCursor.close();
			}
			keys = null;
		}
		return keys;
	}

	/**
	 * Applies the same conversion as readRecordAt to the query's final row; returns null for an
	 * empty table or any error.
	 */
	public static Object[] readLastRecord(Object record_store,
			String[] columns, String[] types) {
		String tableName = (String) record_store;
		Object[] keys = null;
		Cursor mCursor = null;
		try {
			mCursor = database.query(tableName, columns, null, null,
					null, null, null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToLast();
				keys = new Object[mCursor.getColumnCount()];
				for (int j = 0; j < mCursor.getColumnCount(); j++) {
					String type = types[j];
					if (type != null && type.equals("String")) {
						keys[j] = mCursor.getString(j);
					} else if (type != null && type.equals("Integer")) {
						keys[j] = Integer.valueOf(mCursor.getInt(j));
					} else if (type != null && type.equals("byte[]")) {
						keys[j] = mCursor.getBlob(j);
					} else if (type != null && type.equals("Byte")) {
						keys[j] = Integer.valueOf(mCursor.getInt(j));
					} else {
						keys[j] = mCursor.getString(j);
					}
				}
			}
			mCursor.close();
		} catch (Exception e) {
			if (mCursor != null) {
				mCursor.close();
			}
			keys = null;
		}
		return keys;
	}

	/**
	 * Returns true when any sqlite_master entry has exactly that name; an empty schema or a query
	 * error gives false.
	 */
	public static boolean tableExists(String table) {
		boolean isExist = false;
		// verify the table is exists? or not.
		try {
			Cursor cursor = database.query("sqlite_master",
					new String[]{"name"}, null, null, null, null, null);
			cursor.moveToFirst();
			do {
				if (cursor.getString(0).equals(table)) {
					isExist = true;
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) { // If get exception then the table is not exists
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Runs a SELECT with optional where, group, having and order clauses and returns one converted
	 * Object[] per row, using the same type names as readRecordAt. An empty table name returns
	 * null, no matches return an empty list, and an error partway through returns the rows
	 * collected so far.
	 */
	public static ArrayList queryRows(Object record_store, String[] columns,
			String whereClause, String[] args, String groupBy, String having,
			String orderBy, String[] database_types) {
		String tableName = record_store.toString();
		Cursor mCursor = null;
		ArrayList list = new ArrayList();
		if (tableName != null && !tableName.equals("")) {
			try {
				mCursor = database.query(tableName, columns, whereClause, args,
						groupBy, having, orderBy);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					do {
						Object[] keys = new Object[mCursor.getColumnCount()];
						for (int j = 0; j < keys.length; j++) {
							String type = database_types[j];
							if (type != null && type.equals("String")) {
								keys[j] = mCursor.getString(j);
							} else if (type != null && type.equals("Integer")) {
								keys[j] = Integer.valueOf(mCursor.getInt(j));
							} else if (type != null && type.equals("byte[]")) {
								keys[j] = mCursor.getBlob(j);
							} else if (type != null && type.equals("Byte")) {
								keys[j] = Integer.valueOf(mCursor.getInt(j));
							} else {
								keys[j] = mCursor.getString(j);
							}
						}
						list.add(keys);
					} while (mCursor.moveToNext());
				}
				if (mCursor != null) {
					mCursor.close();
				}
			} catch (Exception ex) {
				if (mCursor != null) {
					mCursor.close();
				}
				MscLogger.logException(ex);
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Runs sqlSentence as raw SQL with no bound arguments and converts each row by returns_type,
	 * as queryRows does. The cursor starts before the first row, so the first moveToNext lands on
	 * row one and the loop visits every row. Errors are logged, and the rows collected so far are
	 * returned.
	 */
	public static ArrayList rawQueryRows(String sqlSentence,
			String[] returns_type) {
		Cursor mCursor = null;
		ArrayList list = new ArrayList();
		try {
			mCursor = database.rawQuery(sqlSentence, new String[]{});
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					Object[] keys = new Object[mCursor.getColumnCount()];
					for (int j = 0; j < keys.length; j++) {
						String type = returns_type[j];
						if (type != null && type.equals("String")) {
							keys[j] = mCursor.getString(j);
						} else if (type != null && type.equals("Integer")) {
							keys[j] = Integer.valueOf(mCursor.getInt(j));
						} else if (type != null && type.equals("byte[]")) {
							keys[j] = mCursor.getBlob(j);
						} else if (type != null && type.equals("Byte")) {
							keys[j] = Integer.valueOf(mCursor.getInt(j));
						} else {
							keys[j] = mCursor.getString(j);
						}
					}
					list.add(keys);
				}
			}
			if (mCursor != null) {
				mCursor.close();
			}
		} catch (Exception ex) {
			if (mCursor != null) {
				mCursor.close();
			}
			MscLogger.logException(ex);
		}
		return list;
	}

	// The names other parts call the store by.
	public static void close() {
		closeIfUnused();
	}

	/**
	 * Closing a single table has no effect: reserved ignores its argument and the shared database
	 * stays open.
	 */
	public static void close(Object dbconn_obj) {
		reserved(dbconn_obj);
	}

	public static boolean isAvailable() {
		return isOpen();
	}

	/**
	 * Alias of queryRows, with identical arguments and result.
	 */
	public static ArrayList query(Object record_store, String[] columns, String whereClause, String[] args,
			String groupBy, String having, String orderBy, String[] database_types) {
		return queryRows(record_store, columns, whereClause, args, groupBy, having, orderBy, database_types);
	}
}
