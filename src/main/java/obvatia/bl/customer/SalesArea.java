/*
 * Adds no state of its own; its one constructor passes the id to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class SalesArea extends PersistentObject {

	public SalesArea(long id) {
		super(id);
	}

}
