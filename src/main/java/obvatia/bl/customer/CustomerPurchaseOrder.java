/*
 * Holds one purchase order number as text on a persistent record created only with an id, so
 * leading zeros are kept.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerPurchaseOrder extends PersistentObject {

	private String purchaseOrderNumber;

	public CustomerPurchaseOrder(long id) {
		super(id);
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}
}
