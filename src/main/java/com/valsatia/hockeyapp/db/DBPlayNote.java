/*
 * Stores free-text notes against plays in the play_note table, each row holding its own id, a
 * play_id and the note text. Each read, insert, update or delete opens and closes the database
 * through the shared helper around one statement. getForPlay returns the note for a play or null.
 * cleanup removes notes whose play row is gone.
 */
package com.valsatia.hockeyapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBPlayNote {
	private static final String tableName = "play_note";
	private DBApplication db;
	
	public DBPlayNote(DBApplication db){
		this.db = db;
	}
	public ArrayList<DBPlayNoteRec> getAll() {
		DBPlayNoteRec rec;
		ArrayList<DBPlayNoteRec> records = new ArrayList<DBPlayNoteRec>();
		SQLiteDatabase sqldb = db.openDB();
		// Columns come back in the order note id, play id, text, matching the DBPlayNoteRec
		// constructor.
		Cursor dbCursor = sqldb.query(tableName, new String[] {"play_note_id","play_id","note"}, null, null, null, null, null);
		if(dbCursor.moveToFirst()) {
		    do {
		    	rec = new DBPlayNoteRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getString(2));
		    	records.add(rec);
		    } while(dbCursor.moveToNext()); 
		} 
		dbCursor.close();
		db.closeDB();
		return records;
	}
	/**
	 * When a play has several notes, only the first row the query returns is used. With none, null
	 * is returned.
	 */
	public DBPlayNoteRec getForPlay(long playId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(tableName, new String[] {"play_note_id","play_id","note"}, "play_id="+playId, null, null, null, null);
		DBPlayNoteRec rec = null;
		if(dbCursor.moveToFirst()) rec = new DBPlayNoteRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getString(2));
		dbCursor.close();
		db.closeDB();
		return rec;
	}
	/**
	 * Looks up by note id. The finally block closes the cursor and the database even when reading
	 * the row throws.
	 */
	public DBPlayNoteRec get(long playNoteId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(true, tableName, new String[] {"play_note_id","play_id","note"}, "play_note_id = " + playNoteId, null,null, null, null, null);
		try {
			if(dbCursor != null) dbCursor.moveToFirst();
			DBPlayNoteRec rec = new DBPlayNoteRec(dbCursor.getLong(0),dbCursor.getLong(1),dbCursor.getString(2));
			return rec;
		} finally {
			dbCursor.close();
			db.closeDB();
		}
	}
	public void insert(DBPlayNoteRec rec){
		// After the insert the record carries the new note id, or -1 when SQLiteDatabase.insert
		// failed.
		rec.setId(0);
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("play_id", rec.getPlayId());
		initialValues.put("note", rec.getNote());
		long newId = 0;
		newId = sqldb.insert(tableName, null, initialValues);
		rec.setId(newId);
		db.closeDB();
	}
	public void delete(DBPlayNoteRec rec){
		SQLiteDatabase sqldb = db.openDB();
		sqldb.delete(tableName,"play_note_id="+rec.getId(),null);
		db.closeDB();
	}
	/**
	 * Deletes notes whose play_id no longer appears in play, one row per delete. The select
	 * repeats until a pass finds none, and the database stays open for the whole loop.
	 */
	public void cleanup(){
		Cursor dbCursor;
		int found;
		SQLiteDatabase sqldb = db.openDB();
		do{		
			//get records to delete
			dbCursor = sqldb.rawQuery("SELECT play_note_id from "+tableName+" where play_id NOT IN (select play_id from play)",null);
			if(dbCursor.moveToFirst()) {
			   do {
				   sqldb.delete(tableName,"play_note_id="+dbCursor.getLong(0),null);
			   } while(dbCursor.moveToNext()); 
			} 
			found = dbCursor.getCount();
			dbCursor.close();
		}while(found!=0);
		db.closeDB();
	}
	/**
	 * Rewrites both play_id and note for the matching note id, so an update can also move a note
	 * to another play.
	 */
	public void update(DBPlayNoteRec rec){
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("play_id", rec.getPlayId());
		initialValues.put("note", rec.getNote());
		sqldb.update(tableName,initialValues,"play_note_id="+rec.getId(),null);
		db.closeDB();
	}
}
