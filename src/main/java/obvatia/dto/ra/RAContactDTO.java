/*
 * The same shape travels both ways: ContactDataSyncRequest sends these up and
 * ContactDataSyncResponse brings them down. Fields start at 0, null or false.
 */
package obvatia.dto.ra;

/**
 * A contact (complaint, remark) of a customer as the route assistant shows it or the driver made
 * it; contactID 0 for a new one. Times are epoch milliseconds.
 */
public class RAContactDTO {

	/**
	 * The class comment makes 0 the mark of a new contact. A primitive long starts at 0, so a DTO
	 * whose ID was never set also reads as new.
	 */
	private long contactID;
	private long customerID;
	/**
	 * Refers to RAStopDTO.stopID, and customerID to the stop's customerID, by value only; nothing
	 * here checks that they match.
	 */
	private long stopID;
	private long contactCategoryID;
	private String title;
	private String notes;
	private boolean completed;
	private long newTimestamp;

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getContactCategoryID() {
		return contactCategoryID;
	}

	public void setContactCategoryID(long contactCategoryID) {
		this.contactCategoryID = contactCategoryID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}
}
