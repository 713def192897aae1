/*
 * Persistent record that ties a quantity to a work order line and a per-grade stock reservation,
 * with a stock type and a sequence number, all stored unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineReservation extends PersistentObject {
	/**
	 * Holds the line by its ID only, not as a WorkOrderLine object.
	 */
	private long workOrderLineID;
	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * Stock type is a plain int code, with no range defined here.
	 */
	private int stocktype;
	/**
	 * Quantity and sequence number are long, while WorkOrderLineEmblemReservation keeps its
	 * quantity as an int.
	 */
	private long quantity;
	private long sequenceNumber;

	public WorkOrderLineReservation() {
	}

	public WorkOrderLineReservation(long id) {
		super(id);
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getStocktype() {
		return stocktype;
	}

	public void setStocktype(int stocktype) {
		this.stocktype = stocktype;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
