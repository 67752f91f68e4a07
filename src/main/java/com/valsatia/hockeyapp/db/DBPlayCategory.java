/*
 * Manages the play_category link table, where each row ties one play_id to one category_id under
 * its own play_category_id. Lookups cover every link, the links of one play or one category, a
 * single pair, or a count per category. Each call opens and closes the database through the shared
 * helper. cleanup removes links left pointing at plays or categories that no longer exist.
 */
package com.valsatia.hockeyapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBPlayCategory {
	private static final String tableName = "play_category";
	private DBApplication db;
	
	public DBPlayCategory(DBApplication db){
		this.db = db;
	}
	/**
	 * Columns are read in the order link id, play id, category id, the order DBPlayCategoryRec
	 * takes them. No sort order is requested.
	 */
	public ArrayList<DBPlayCategoryRec> getAll() {
		DBPlayCategoryRec rec;
		ArrayList<DBPlayCategoryRec> records = new ArrayList<DBPlayCategoryRec>();
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] {"play_category_id","play_id","category_id"}, null, null, null, null, null);
		if(dbCursor.moveToFirst()) {
		    do {
		    	rec = new DBPlayCategoryRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getLong(2));
		    	records.add(rec);
		    } while(dbCursor.moveToNext()); 
		} 
		dbCursor.close();
		db.closeDB();
		return records;
	}
	public ArrayList<DBPlayCategoryRec> getAllForPlay(long playId) {
		DBPlayCategoryRec rec;
		ArrayList<DBPlayCategoryRec> records = new ArrayList<DBPlayCategoryRec>();
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] {"play_category_id","play_id","category_id"}, "play_id="+playId, null, null, null, null);
		if(dbCursor.moveToFirst()) {
		    do {
		    	rec = new DBPlayCategoryRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getLong(2));
		    	records.add(rec);
		    } while(dbCursor.moveToNext()); 
		} 
		dbCursor.close();
		db.closeDB();
		return records;
	}
	public ArrayList<DBPlayCategoryRec> getAllForCategory(long categoryId) {
		DBPlayCategoryRec rec;
		ArrayList<DBPlayCategoryRec> records = new ArrayList<DBPlayCategoryRec>();
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] {"play_category_id","play_id","category_id"}, "category_id="+categoryId, null, null, null, null);
		if(dbCursor.moveToFirst()) {
		    do {
		    	rec = new DBPlayCategoryRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getLong(2));
		    	records.add(rec);
		    } while(dbCursor.moveToNext()); 
		} 
		dbCursor.close();
		db.closeDB();
		return records;
	}
	/**
	 * Returns the first link joining this play and category, or null when the two are not linked.
	 */
	public DBPlayCategoryRec getPair(long playId, long categoryId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] { "play_category_id","play_id","category_id"}, "category_id=" +categoryId+" AND play_id=" + playId, null, null, null, null);
		DBPlayCategoryRec rec = null;
		if(dbCursor.moveToFirst()) rec = new DBPlayCategoryRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getLong(2));
		dbCursor.close();
		db.closeDB();
		return rec;
	}
	/**
	 * Counts the category's links by the number of rows the cursor holds rather than with
	 * COUNT(*). Gives 0 when the category has no plays.
	 */
	public long getCountForCategory(long categoryId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] { "play_category_id","play_id","category_id"}, "category_id=" +categoryId, null, null, null, null);
		long recordCount = dbCursor.getCount();
		dbCursor.close();
		db.closeDB();
		return recordCount;		
	}
	/**
	 * Reads one link by its own id, not by play or category. The finally block closes the cursor
	 * and the database even if reading the row throws.
	 */
	public DBPlayCategoryRec get(long playCategoryId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(true, tableName, new String[] { "play_category_id","play_id","category_id"}, "play_category_id = " + playCategoryId, null,null, null, null, null);
		try {
			if(dbCursor != null) dbCursor.moveToFirst();
			DBPlayCategoryRec rec = new DBPlayCategoryRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getLong(2));
			return rec;
		} finally {
			dbCursor.close();
			db.closeDB();
		}
	}
	public void insert(DBPlayCategoryRec rec){
		// After the insert the record carries the new link id, or -1 if SQLiteDatabase.insert
		// failed.
		rec.setId(0);
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("play_id", rec.getPlayId());
		initialValues.put("category_id", rec.getCategoryId());
		long newId = 0;
		newId = sqldb.insert(tableName, null, initialValues);
		rec.setId(newId);
		db.closeDB();
	}
	/**
	 * Deletes by link id only, so the record's id must have been set by a read or an insert.
	 */
	public void delete(DBPlayCategoryRec rec){
		SQLiteDatabase sqldb = db.openDB();
		sqldb.delete(tableName,"play_category_id="+rec.getId(),null);
		db.closeDB();
	}
	/**
	 * Deletes, one row at a time, links whose category is missing from category or whose play is
	 * missing from play. Links with category_id 0 are kept whatever they point to. The
	 * select-and-delete pass repeats until a pass finds no rows. The database stays open across
	 * all passes and is closed once at the end.
	 */
	public void cleanup(){
		Cursor dbCursor;
		int found;
		SQLiteDatabase sqldb = db.openDB();
		do{		
			//get records to delete
			dbCursor = sqldb.rawQuery("SELECT play_category_id from "+tableName+" where category_id!=0 AND (category_id NOT IN (select category_id from category) OR play_id NOT IN (select play_id from play))",null);
			if(dbCursor.moveToFirst()) {
			   do {
				   sqldb.delete(tableName,"play_category_id="+dbCursor.getLong(0),null);
			   } while(dbCursor.moveToNext()); 
			} 
			// Counts the rows matched in this pass, read before the cursor closes. A count of zero
			// ends the loop.
			found = dbCursor.getCount();
			dbCursor.close();
		}while(found!=0);
		db.closeDB();
	}
}
