/*
 * Holds the app's SQLite file, HockeyApp.db, and the handle last opened on it. Callers such as
 * DBCategory call openDB before each operation and closeDB after, so getDB returns the most
 * recently opened handle, or null before any openDB. initDatabase creates the four tables only
 * where absent; clearDatabase drops category, play and play_category.
 */
package com.valsatia.hockeyapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class DBApplication {
	private Context						ctx;
	private SQLiteDatabase		db;

	// Constructor
	public DBApplication(Context ctx) {
		this.ctx = ctx;
	}

	// Public
	public SQLiteDatabase getDB() {
		return db;
	}

	/**
	 * Each open also sets schema version 1 and the default locale again.
	 */
	public SQLiteDatabase openDB() {
		db = ctx.openOrCreateDatabase("HockeyApp.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		db.setVersion(1);
		db.setLocale(Locale.getDefault());
		db.setLockingEnabled(true);
		return db;
	}

	void closeDB() {
		db.close();
	}

	// Initialize database
	public void initDatabase() {
		this.openDB();
		db.execSQL("CREATE TABLE IF NOT EXISTS category (category_id INTEGER PRIMARY KEY AUTOINCREMENT,category_parentid INTEGER,category_name TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS play (play_id INTEGER PRIMARY KEY AUTOINCREMENT,play_name TEXT,play_favorite INTEGER );");
		db.execSQL("CREATE TABLE IF NOT EXISTS play_category (play_category_id INTEGER PRIMARY KEY AUTOINCREMENT,play_id INTEGER,category_id INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS play_note (play_note_id INTEGER PRIMARY KEY AUTOINCREMENT,play_id INTEGER,note TEXT);");
		this.closeDB();
	}

	public void clearDatabase() {
		this.openDB();
		db.execSQL("DROP TABLE IF EXISTS play_category;");
		db.execSQL("DROP TABLE IF EXISTS category;");
		db.execSQL("DROP TABLE IF EXISTS play;");
		this.closeDB();
	}
}
