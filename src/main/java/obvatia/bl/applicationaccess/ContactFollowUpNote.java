/*
 * Data holder for one follow-up note of a contact: its owning contact, creation time, author (as
 * ID, user name and full name), text, an internal-use value and a dbFlag. Contact reads the time,
 * author names, text and flag when it builds its combined note text. The teleservice import fills
 * every field for a new note and sets the flag to 'I'.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * A follow-up note of a contact, table CONTACTFOLLOWUPNOTE.
 */
public class ContactFollowUpNote extends PersistentObject implements IPOChild {

	private Contact contact;
	/**
	 * May be null. Contact's combined text then omits the time, and the note's sort position is
	 * not decided by time.
	 */
	private Timestamp creationTimestamp;
	private long createdByUserID;
	private String createdByUserName;
	/**
	 * Contact's combined text shows this name when it is non-empty and otherwise falls back to
	 * createdByUserName.
	 */
	private String createdByUserFullName;
	private String note;
	/**
	 * This is an int rather than a boolean; the teleservice import sets it to 1.
	 */
	private int internalUseOnly;
	private String systemUserName;
	/**
	 * Starts blank. Contact leaves notes flagged 'D' out of its combined text.
	 */
	private char dbFlag = ' ';

	public ContactFollowUpNote() {
		super();
	}

	public ContactFollowUpNote(long id) {
		super(id);
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreatedByUserID() {
		return createdByUserID;
	}

	public void setCreatedByUserID(long createdByUserID) {
		this.createdByUserID = createdByUserID;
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

	public int getInternalUseOnly() {
		return internalUseOnly;
	}

	public void setInternalUseOnly(int internalUseOnly) {
		this.internalUseOnly = internalUseOnly;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
