/*
 * Reads and writes rows of the play table, each holding an id, a name and a favourite flag,
 * through the shared DBApplication helper. Each query or change opens the database and closes it
 * before returning, so no handle is kept between calls. List queries sort by name
 * case-insensitively. They narrow results with the keyword condition from buildSearchKeywords and
 * turn rows into DBPlayRec objects through getFromCursor.
 */
package com.valsatia.hockeyapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBPlay {
	private static final String tableName = "play";
	/**
	 * Shared helper whose openDB and closeDB bracket every database call in this class.
	 */
	private DBApplication db;
	
	public DBPlay(DBApplication db){
		this.db = db;
	}
	
	/**
	 * Builds one DBPlayRec per row and expects the columns in the order id, name, favourite. A
	 * favourite stored as any non-zero integer reads as true. An empty cursor gives an empty list,
	 * and the caller stays responsible for closing the cursor.
	 */
	public ArrayList<DBPlayRec> getFromCursor(Cursor dbCursor){
		DBPlayRec rec;
		ArrayList<DBPlayRec> records = new ArrayList<DBPlayRec>();
		if(dbCursor.moveToFirst()) {
		    do {
		    	rec = new DBPlayRec(dbCursor.getLong(0),dbCursor.getString(1),dbCursor.getInt(2)!=0);
		    	records.add(rec);
		    } while(dbCursor.moveToNext()); 
		} 
		return records;
	}
	/**
	 * Turns a search term into a condition that needs every space-separated word somewhere in the
	 * field. For play_name and "power play" it returns (`play_name` LIKE '%power%' AND `play_name`
	 * LIKE '%play%'). A null term gives null, meaning no filter. Single quotes are doubled so they
	 * stay inside the string literal. Two adjacent spaces yield an empty word, whose LIKE '%%'
	 * matches every non-null name.
	 */
	private String buildSearchKeywords(String fieldName, String searchTerm) {
		if(searchTerm==null) return null;
		String[] keywords = searchTerm.trim().split(" ");
		String keywordsImplode = new String();
		for(int i=0;i<keywords.length;i++){
			if(i!=0) keywordsImplode=keywordsImplode+" AND ";
			keywordsImplode=keywordsImplode+"`"+fieldName+"` LIKE '%"+keywords[i].replace("'","''")+"%'";
		}
		return "("+keywordsImplode+")";
	}
	public ArrayList<DBPlayRec> getAll(){
		return getAll(null);
	}
	public ArrayList<DBPlayRec> getAll(String searchTerm){
		SQLiteDatabase sqldb = db.openDB();
		// A null selection from buildSearchKeywords makes this query return every play.
		Cursor dbCursor = sqldb.query(tableName, new String[] { "play_id","play_name","play_favorite"}, buildSearchKeywords("play_name", searchTerm), null, null, null, "play_name COLLATE NOCASE");
		ArrayList<DBPlayRec> records = getFromCursor(dbCursor);
		dbCursor.close();
		db.closeDB();
		return records;
	}
	public ArrayList<DBPlayRec> getAllInCategory(long categoryId){
		return getAllInCategory(categoryId, null);
	}
	/**
	 * Lists plays linked to the category through play_category. A keyword filter is appended with
	 * AND, so it narrows the join rather than replacing the category test.
	 */
	public ArrayList<DBPlayRec> getAllInCategory(long categoryId,String searchTerm){
		SQLiteDatabase sqldb = db.openDB();
		String whereAdd = buildSearchKeywords("play_name",searchTerm);
		if(whereAdd==null) whereAdd="";
		else whereAdd=" AND "+whereAdd;
		Cursor dbCursor = sqldb.rawQuery("SELECT `play`.play_id,`play`.play_name,`play`.play_favorite FROM play JOIN play_category ON (`play_category`.play_id=`play`.play_id) where play_category.category_id="+categoryId+whereAdd+" ORDER BY `play`.play_name COLLATE NOCASE",null);
		ArrayList<DBPlayRec> records = getFromCursor(dbCursor);
		dbCursor.close();
		db.closeDB();
		return records;
	}
	
	/**
	 * Reads one play by id. The finally block closes the cursor and the database whether reading
	 * the row succeeds or throws.
	 */
	public DBPlayRec get(long playId){
		SQLiteDatabase sqldb = db.openDB();
		Cursor dbCursor = sqldb.query(true, tableName, new String[] { "play_id","play_name","play_favorite"}, "play_id = " + playId, null,null, null, null, null);
		try {
			if(dbCursor != null) dbCursor.moveToFirst();
			DBPlayRec rec = new DBPlayRec(dbCursor.getLong(0),dbCursor.getString(1),dbCursor.getInt(2)!=0);
			return rec;
		} finally {
			dbCursor.close();
			db.closeDB();
		}
	}
	public void insert(DBPlayRec rec){
		// The record's old id is cleared first. After the insert it holds the returned row id,
		// which SQLiteDatabase.insert gives as -1 on failure.
		rec.setId(0);
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("play_name", rec.getName());
		initialValues.put("play_favorite", (rec.isFavorite()?1:0));
		long newId = 0;
		newId = sqldb.insert(tableName, null, initialValues);
		rec.setId(newId);
		db.closeDB();
	}
	/**
	 * Rewrites the name and favourite flag of the row whose play_id equals the record's id. The id
	 * itself is not changed.
	 */
	public void update(DBPlayRec rec){
		SQLiteDatabase sqldb = db.openDB();
		ContentValues initialValues = new ContentValues();
		initialValues.put("play_name", rec.getName());
		initialValues.put("play_favorite", (rec.isFavorite()?1:0));
		sqldb.update(tableName,initialValues,"play_id="+rec.getId(),null);
		db.closeDB();
	}
	/**
	 * Removes only the play row. Its play_category links and play_note rows are left for the
	 * cleanup methods of DBPlayCategory and DBPlayNote to find.
	 */
	public void delete(DBPlayRec rec){
		SQLiteDatabase sqldb = db.openDB();
		sqldb.delete(tableName,"play_id="+rec.getId(),null);
		db.closeDB();
	}
	
	public ArrayList<DBPlayRec> getFavorites(){
		return getFavorites(null);
	}
	/**
	 * Favourites are rows whose play_favorite is stored as 1, the value insert and update write
	 * for true.
	 */
	public ArrayList<DBPlayRec> getFavorites(String searchTerm){
		SQLiteDatabase sqldb = db.openDB();
		String whereAdd = buildSearchKeywords("play_name",searchTerm);
		if(whereAdd==null) whereAdd="";
		else whereAdd=" AND "+whereAdd;
		Cursor dbCursor = sqldb.query(tableName, new String[] { "play_id","play_name","play_favorite"}, "play_favorite=1"+whereAdd, null, null, null,"play_name COLLATE NOCASE");
		ArrayList<DBPlayRec> records = getFromCursor(dbCursor);
		dbCursor.close();
		db.closeDB();
		return records;
	}
	
	public ArrayList<DBPlayRec> getUncategorized(){
		return getUncategorized(null);
	}
	/**
	 * A play counts as uncategorized when no play_category row links it to a non-zero category. A
	 * link with category_id 0 therefore leaves it in this list.
	 */
	public ArrayList<DBPlayRec> getUncategorized(String searchTerm){
		SQLiteDatabase sqldb = db.openDB();
		String whereAdd = buildSearchKeywords("play_name",searchTerm);
		if(whereAdd==null) whereAdd="";
		else whereAdd=" AND "+whereAdd;
		//Get Plays with no category					
		Cursor dbCursor = sqldb.query(tableName, new String[] { "play_id","play_name","play_favorite"}, "play_id NOT IN (select play_id from play_category where category_id!=0)"+whereAdd, null, null, null,"play_name COLLATE NOCASE");
		ArrayList<DBPlayRec> records = getFromCursor(dbCursor);
		dbCursor.close();
		db.closeDB();
		return records;
	}
	
}
