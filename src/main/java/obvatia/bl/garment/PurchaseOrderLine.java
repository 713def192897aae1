/*
 * Only the ID inherited from PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class PurchaseOrderLine extends PersistentObject {

	public PurchaseOrderLine() {
	}

	public PurchaseOrderLine(long id) {
		super(id);
	}
}
