/*
 * Persistent record that ties an int quantity to one StockReservationPerGrade; both fields are
 * stored unchanged.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WorkOrderLineEmblemReservation extends PersistentObject {
	private StockReservationPerGrade stockReservationPerGrade;
	/**
	 * Any value, zero or negative included, is stored as given.
	 */
	private int quantity;

	public WorkOrderLineEmblemReservation() {
	}

	public WorkOrderLineEmblemReservation(long id) {
		super(id);
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
