/*
 * Holds one category row in memory: id, parent id and name, plus counts of child categories and
 * linked plays that only DBCategory.getAll fills in. toString yields the name, so a record prints
 * as its category name.
 */
package com.valsatia.hockeyapp.db;

public class DBCategoryRec {
	private long		id;
	private long		parentId;
	private String	name;
	private long		numChildren;
	private long		numPlays;
	
	public long getNumPlays() {
		return numPlays;
	}

	public void setNumPlays(long numPlays) {
		this.numPlays = numPlays;
	}

	public long getNumChildren() {
		return numChildren;
	}

	public void setNumChildren(long numChildren) {
		this.numChildren = numChildren;
	}

	// Constructor
	public DBCategoryRec() {
		id = 0;
		parentId = 0;
		name = new String("");
	}

	public DBCategoryRec(long id, long parent_id, String name, long numChildren, long numPlays) {
		this.id = id;
		this.parentId = parent_id;
		this.name = name;
		this.numChildren = numChildren;
		this.numPlays = numPlays;
	}

	// Public
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getParentId() {
		return parentId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toString() {
		return name;
	}
}
