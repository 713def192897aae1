/*
 * Holds four timestamps and two note texts of one contact, each read and written through its own
 * getter and setter, with no checks and no link between them.
 */
package obvatia.dto.billing;

import java.sql.Timestamp;

/**
 * The dates and notes of a contact.
 */
public class DTOContactNotesDates {
	/**
	 * These are java.sql.Timestamp values, so they keep nanoseconds and map straight onto SQL
	 * TIMESTAMP columns; each stays null until set.
	 */
	private Timestamp newDate;
	private Timestamp followUpDate;
	private Timestamp inProgressDate;
	private Timestamp closeDate;
	/**
	 * The notes are stored exactly as given; null or empty text is kept as is.
	 */
	private String contactNotes;
	private String followUpNotes;

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public Timestamp getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(Timestamp followUpDate) {
		this.followUpDate = followUpDate;
	}

	public Timestamp getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Timestamp inProgressDate) {
		this.inProgressDate = inProgressDate;
	}

	public Timestamp getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Timestamp closeDate) {
		this.closeDate = closeDate;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}
}
