package obvatia.bl.contact;

import obvatia.bl.applicationaccess.Contact;

import java.util.List;

/**
 * The contacts of a route check-in and how many of them are not completed.
 */
public class ContactListsDTO {
	/**
	 * Null until set, so the getter can return null.
	 */
	private List<Contact> contacts;
	/**
	 * Set on its own, so nothing keeps it in step with the list.
	 */
	private int notCompletedContacts;

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public int getNotCompletedContacts() {
		return notCompletedContacts;
	}

	public void setNotCompletedContacts(int notCompletedContacts) {
		this.notCompletedContacts = notCompletedContacts;
	}
}
