package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The function of a contact person at the customer (CONTACTPERSONFUNCTION).
 */
public class ContactPersonFunction extends PersistentObject {

	public ContactPersonFunction() {
	}

	/**
	 * Passes the ID to PersistentObject; nothing else is set.
	 */
	public ContactPersonFunction(long id) {
		super(id);
	}
}
