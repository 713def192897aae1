package obvatia.bl.applicationaccess;

/**
 * What an automatic close changes on a contact: the contact, its call number, its resolution
 * (0: kept) and the user who closes it.
 */
public class ContactDetailsForUpdate {
	/**
	 * No constructor takes values: the IDs start at 0 and the user name at null until set.
	 */
	private long contactID;
	private long callNumber;
	/**
	 * The teleservice import sends 0 when no default resolution exists; the class comment says 0
	 * keeps the contact's resolution.
	 */
	private long contactResolutionID;
	private long systemUserID;
	private String systemUserName;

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

	public long getContactResolutionID() {
		return contactResolutionID;
	}

	public void setContactResolutionID(long contactResolutionID) {
		this.contactResolutionID = contactResolutionID;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}
}
