package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The web portal options of a customer (CUSTOMERINTERNETOPTIONS, keyed by the customer):
 * whether the contacts portal is on and whether web users are mailed automatic contact updates.
 */
public class CustomerInternetOptions extends PersistentObject {
	/**
	 * Both flags are false until set, so a new instance has the portal off and no automatic
	 * updates.
	 */
	private boolean contactsWebPortal;
	private boolean automaticContactUpdates;

	/**
	 * Leaves both flags false.
	 */
	public CustomerInternetOptions() {
	}

	public CustomerInternetOptions(long id) {
		super(id);
	}

	public boolean isContactsWebPortal() {
		return contactsWebPortal;
	}

	public void setContactsWebPortal(boolean contactsWebPortal) {
		this.contactsWebPortal = contactsWebPortal;
	}

	public boolean isAutomaticContactUpdates() {
		return automaticContactUpdates;
	}

	public void setAutomaticContactUpdates(boolean automaticContactUpdates) {
		this.automaticContactUpdates = automaticContactUpdates;
	}
}
