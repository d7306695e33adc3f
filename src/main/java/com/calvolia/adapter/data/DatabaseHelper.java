package com.calvolia.adapter.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the runtime's own settings database for SqliteStore. The store makes every table on
 * first use (ensureTable, ensureTableWithColumns), so a new file starts without tables.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "msc3.db";
	static final int DATABASE_VERSION = 1;

	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created on demand by SqliteStore.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only one version exists so far.
	}
}
