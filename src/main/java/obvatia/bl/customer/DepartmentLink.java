package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A reference to a department of a customer.
 */
public class DepartmentLink extends PersistentObject {

	/**
	 * Holds nothing beyond the ID from PersistentObject.
	 */
	public DepartmentLink() {
	}

	public DepartmentLink(long id) {
		super(id);
	}
}
