/*
 * Holds one note written on a contact's follow-up as a plain mutable bean: its identifier, its
 * creation time, the creator's user name and full name, and the note text, each read and written
 * only through a getter and setter pair.
 */
package obvatia.rest.gateway.dtos;

public class ContactFollowUpNoteDTO {

	/**
	 * A primitive long, so a note whose identifier was never set reads as 0 rather than null.
	 */
	private long		contactFollowUpNoteID;

	/**
	 * A boxed Long, so a missing creation time stays null instead of becoming 0.
	 */
	private Long		creationTimestamp;

	private String		createdByUserName;

	private String		createdByUserFullName;

	private String		note;

	public long getContactFollowUpNoteID() {
		return contactFollowUpNoteID;
	}

	public void setContactFollowUpNoteID(long contactFollowUpNoteID) {
		this.contactFollowUpNoteID = contactFollowUpNoteID;
	}

	public Long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public String getCreatedByUserFullName() {
		return createdByUserFullName;
	}

	public void setCreatedByUserFullName(String createdByUserFullName) {
		this.createdByUserFullName = createdByUserFullName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
