package com.valsatia.hockeyapp.db;

/**
 * One play row. The play's XML and its thumbnail live in the app's file storage under names
 * derived from the id, since the table has no file columns.
 */
public class DBPlayRec {
	private long		id;
	private String	name;
	private boolean	favorite;

	public DBPlayRec(long id, String name, boolean favorite) {
		this.id = id;
		this.name = name;
		this.favorite = favorite;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * The name comes from the id, so it only settles once insert has set the id; a record still at
	 * id 0 yields play_0.xml.
	 */
	public String getFileName() {
		return "play_" + id + ".xml";
	}

	/**
	 * Shares the XML file's stem, so both files of one play differ only in extension.
	 */
	public String getThumbnailName() {
		return "play_" + id + ".png";
	}
}
