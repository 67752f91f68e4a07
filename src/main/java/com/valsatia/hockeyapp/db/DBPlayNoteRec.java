/*
 * Carries one play_note row between code and database: its id, the play it belongs to and the note
 * text; id and text have setters, the play id does not.
 */
package com.valsatia.hockeyapp.db;

/**
 * One play_note row: the note text of a play.
 */
public class DBPlayNoteRec {
	private long		id;
	private long		playId;
	private String	note;

	public DBPlayNoteRec(long id, long playId, String note) {
		this.id = id;
		this.playId = playId;
		this.note = note;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
