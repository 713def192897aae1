/*
 * Persistent object with no state beyond the ID handed to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PaymentTerms extends PersistentObject {

	public PaymentTerms(long id) {
		super(id);
	}

}
