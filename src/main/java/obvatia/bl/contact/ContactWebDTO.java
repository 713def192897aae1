/*
 * Carries a contact's values to the web portal as plain fields only: IDs, numbers, a timestamp and
 * texts, with no links to customer, category or user objects. The category therefore travels only
 * as its description. Every field stays null or 0 until its setter runs.
 */
package obvatia.bl.contact;

import java.sql.Timestamp;

/**
 * A contact as the web portal lists it.
 */
public class ContactWebDTO {
	/**
	 * The record's ID, kept apart from the call number.
	 */
	private long contactID;
	private long callNumber;
	private Timestamp newDate;
	/**
	 * Status and priority are int codes, 0 until set.
	 */
	private int status;
	private int priority;
	private String contactNotes;
	private String followUpNotes;
	/**
	 * Only the description text; neither the category's code nor its ID is carried.
	 */
	private String contactCategoryDescription;

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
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

	public String getContactCategoryDescription() {
		return contactCategoryDescription;
	}

	public void setContactCategoryDescription(String contactCategoryDescription) {
		this.contactCategoryDescription = contactCategoryDescription;
	}
}
