package obvatia.bl.wof;

import obvatia.bl.PersistentObject;

/**
 * A garment issued on a work order line, from the stock or from a receipt in stock for the line;
 * the packing note is set once a delivery note takes it.
 */
public class WorkOrderLineIssue extends PersistentObject {

	private long workOrderLineID;
	private long uniqueItemID;
	/**
	 * 0 when the garment came from the stock, else the receipt in stock it was taken from.
	 */
	private long receiveInStockHistoryID;
	/**
	 * Stays 0 until a delivery note takes the issue.
	 */
	private long packingNoteID;

	public WorkOrderLineIssue() {
	}

	/**
	 * Refers to a stored issue by its ID, as the delivery note does to set its packing note.
	 */
	public WorkOrderLineIssue(long id) {
		super(id);
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public long getReceiveInStockHistoryID() {
		return receiveInStockHistoryID;
	}

	public void setReceiveInStockHistoryID(long receiveInStockHistoryID) {
		this.receiveInStockHistoryID = receiveInStockHistoryID;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}
}
