/*
 * Reads and writes category rows, which form a tree through category_parentid, with 0 marking a
 * category that has no parent. Every method opens the database through the shared DBApplication,
 * runs its query, and closes the cursor and then the database, so no handle outlives a call. Ids
 * are concatenated into the SQL text as numbers. Only getAll fills the child and play counts; get
 * and isSelfOrChildOf set them to 0.
 */
package com.valsatia.hockeyapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBCategory {
	private DBApplication			db;
	private static final String		tableName	= "category";

	public DBCategory(DBApplication db) {
		this.db = db;
	}

	/**
	 * Assumes the row exists; on no match the cursor read throws, after the cursor and database
	 * are closed.
	 */
	public DBCategoryRec get(long categoryId) {
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(true, tableName, new String[] { "category_id", "category_parentid",
				"category_name" },
				"category_id = " + categoryId, null, null, null, null, null);
		try {
			if (dbCursor != null)
				dbCursor.moveToFirst();

			DBCategoryRec rec = new DBCategoryRec(dbCursor.getLong(0), dbCursor.getLong(1), dbCursor.getString(2), 0, 0);
			return rec;
		} finally {
			dbCursor.close();
			db.closeDB();
		}
	}

	/**
	 * Counts only direct children, rows naming this id as their parent.
	 */
	public boolean hasChildren(DBCategoryRec category) {
		boolean answer;
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(true, tableName, new String[] { "category_id", "category_parentid",
				"category_name" },
				"category_parentid = " + category.getId(), null, null, null, null, null);
		if (dbCursor.getCount() != 0) {
			dbCursor.close();
			db.closeDB();
			answer = true;
		}
		else {
			dbCursor.close();
			db.closeDB();
			answer = false;
		}
		return answer;
	}

	/**
	 * Walks up the parent chain, one query per level, closing the database before recursing
	 * because each level reopens it. With 5→3→0, categoryId 3 matches at once; 7 loads 3, reaches
	 * parent 0 and returns false. A parent id with no row also gives false.
	 */
	public boolean isSelfOrChildOf(DBCategoryRec category, long categoryId) {
		boolean answer;

		if ((categoryId == category.getParentId()) || category.getId() == categoryId)
			answer = true;
		else if (category.getParentId() == 0)
			answer = false;
		else {
			// get parent to test
			SQLiteDatabase sqldb = db.openDB();
			Cursor dbCursor = sqldb.query(true, tableName, new String[] { "category_id", "category_parentid",
					"category_name" },
					"category_id = " + category.getParentId(), null, null, null, null, null);
			if (dbCursor.getCount() != 0) {
				dbCursor.moveToFirst();
				DBCategoryRec rec = new DBCategoryRec(dbCursor.getLong(0), dbCursor.getLong(1), dbCursor.getString(2),
						0,
						0);
				dbCursor.close();
				db.closeDB();
				answer = isSelfOrChildOf(rec, categoryId);
			}
			else {
				dbCursor.close();
				db.closeDB();
				answer = false;
			}
		}
		return answer;
	}

	public ArrayList<DBCategoryRec> getAll(long parentId) {
		ArrayList<DBCategoryRec> records = new ArrayList<DBCategoryRec>();
		// Children of parentId with their number of sub-categories and plays
		SQLiteDatabase sqldb = db.openDB();
		// The inner left join counts each child's own children, and the outer left join counts its
		// play_category rows, so a category with neither reports 0 and 0. Columns come back as id,
		// parent id, name, num_children, num_plays.
		Cursor dbCursor = sqldb
				.rawQuery(
						"SELECT pnc.*,COUNT(play_category.play_id) as num_plays from (SELECT category.category_id,category.category_parentid,category.category_name,COUNT(catb.category_id) as num_children from (category) left join category catb on (category.category_id=catb.category_parentid) where category.category_parentid="
								+ parentId
								+ " group by category.category_id order by category.category_name COLLATE NOCASE) pnc LEFT JOIN play_category ON (play_category.category_id=pnc.category_id) group by (pnc.category_id) order by category_name COLLATE NOCASE",
						null);
		// An empty result gives an empty list, not null.
		if (dbCursor.moveToFirst()) {
			do {
				DBCategoryRec rec = new DBCategoryRec(dbCursor.getLong(0), dbCursor.getLong(1), dbCursor.getString(2),
						dbCursor.getLong(3), dbCursor.getLong(4));
				records.add(rec);
			}
			while (dbCursor.moveToNext());
		}
		dbCursor.close();
		db.closeDB();
		return records;
	}

	public void insert(DBCategoryRec rec) {
		// The id is reset first and then takes whatever insert returns, -1 on failure.
		rec.setId(0);
		// Insert
		long newId;
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		// Only name and parent id are written; the row id comes from AUTOINCREMENT.
		initialValues.put("category_name", rec.getName());
		initialValues.put("category_parentid", rec.getParentId());
		newId = sqldb.insert(tableName, null, initialValues);
		rec.setId(newId);
		db.closeDB();
	}

	public void update(DBCategoryRec rec) {
		// Update
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("category_name", rec.getName());
		initialValues.put("category_parentid", rec.getParentId());
		// If no row has this id, nothing changes and no error is raised.
		sqldb.update(tableName, initialValues, "category_id=" + rec.getId(), null);
		db.closeDB();
	}

	public void delete(DBCategoryRec rec) {
		SQLiteDatabase sqldb = db.openDB();
		// Children of the deleted row keep its id as their parent until cleanup removes them.
		sqldb.delete(tableName, "category_id=" + rec.getId(), null);
		db.closeDB();
	}

	/**
	 * Deletes orphans (rows whose nonzero parent id has no row) and repeats, because removing an
	 * orphan can orphan its children. After deleting 1 from 1→2→3, category 2 goes first and 3,
	 * whose parent is then gone, on a later pass. The first pass that finds no orphan ends the
	 * loop.
	 */
	public void cleanup() {
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor;
		int found;
		do {
			dbCursor = sqldb.rawQuery(
					"SELECT category_id from category where category_parentid!=0 AND category_parentid NOT IN (select category_id from category)",
					null);
			if (dbCursor.moveToFirst()) {
				do {
					sqldb.delete(tableName, "category_id=" + dbCursor.getLong(0), null);
				}
				while (dbCursor.moveToNext() == true);
			}
			found = dbCursor.getCount();
			dbCursor.close();
		}
		while (found != 0);
		db.closeDB();
	}
}
