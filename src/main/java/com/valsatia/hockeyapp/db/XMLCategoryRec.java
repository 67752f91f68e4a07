package com.valsatia.hockeyapp.db;

/**
 * One menu of the bundled sample tree; its id is the menu's folder and its parent the parent
 * menu's folder (null at the top level).
 */
public class XMLCategoryRec {
	private String	id;
	private String	parent;
	private String	name;
	private long		numChildren;
	private long		numPlays;

	/**
	 * parent is null for a top-level menu. Ids are folder names, not numbers, so they cannot be
	 * compared with database category ids.
	 */
	public XMLCategoryRec(String id, String parent, String name, long numChildren, long numPlays) {
		this.id = id;
		this.parent = parent;
		this.name = name;
		this.numChildren = numChildren;
		this.numPlays = numPlays;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getNumChildren() {
		return numChildren;
	}

	public void setNumChildren(long numChildren) {
		this.numChildren = numChildren;
	}

	public long getNumPlays() {
		return numPlays;
	}

	public void setNumPlays(long numPlays) {
		this.numPlays = numPlays;
	}
}
