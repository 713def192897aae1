/*
 * A persistent reference carrying only an ID, with no fields of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DeliveryPointLink extends PersistentObject {

	public DeliveryPointLink() {
	}

	public DeliveryPointLink(long id) {
		super(id);
	}
}
