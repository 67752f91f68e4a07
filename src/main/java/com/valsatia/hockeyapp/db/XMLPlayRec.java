package com.valsatia.hockeyapp.db;

/**
 * One play of the bundled sample tree; the file and thumbnail names are asset paths.
 */
public class XMLPlayRec {
	/**
	 * No constructor takes the fields; they are set one at a time, so each stays null until its
	 * setter runs.
	 */
	private String	id;
	private String	name;
	private String	fileName;
	private String	thumbnailName;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}
}
