package com.valsatia.hockeyapp.db;

/**
 * One play_category row, linking a play to a category (0 for none).
 */
public class DBPlayCategoryRec {
	private long	id;
	private long	playId;
	private long	categoryId;

	/**
	 * categoryId 0 links the play to no category; such plays show under Uncategorized.
	 */
	public DBPlayCategoryRec(long id, long playId, long categoryId) {
		this.id = id;
		this.playId = playId;
		this.categoryId = categoryId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPlayId() {
		return playId;
	}

	public long getCategoryId() {
		return categoryId;
	}
}
