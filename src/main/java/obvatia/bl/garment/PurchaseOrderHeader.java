/*
 * The head of a purchase order: its status and a purchase order number.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;

public class PurchaseOrderHeader extends PersistentObject {
	private Status status;
	/**
	 * The order's own number, kept apart from the ID that PersistentObject holds.
	 */
	private long purchaseOrderNumber;

	public PurchaseOrderHeader() {
	}

	public PurchaseOrderHeader(long id) {
		super(id);
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}
}
