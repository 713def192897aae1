/*
 * A plain data holder that ties a work-order line emblem to a stock reservation per grade. It
 * carries the reserved, requested and ordered quantities and the work-order line id. It has only
 * getters and setters, and every field is 0 until a setter is called.
 */
package obvatia.bl.issueworkordersinbatch;

public class DTOWoLineEmblemReservations {
	/**
	 * The ids are primitive longs, so an id that was never set reads as 0, the same as an id of 0.
	 */
	private long workOrderLineEmblemID;
	private long stockReservationPerGradeID;
	/**
	 * The quantities are stored as given, with no range check, so zero and negative values pass
	 * through unchanged.
	 */
	private int reservationQty;
	private int woLineEmblemQtyRequested;
	private int woLineQtyOrdered;
	private long workOrderLineID;

	public long getWorkOrderLineEmblemID() {
		return workOrderLineEmblemID;
	}

	public void setWorkOrderLineEmblemID(long workOrderLineEmblemID) {
		this.workOrderLineEmblemID = workOrderLineEmblemID;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public int getReservationQty() {
		return reservationQty;
	}

	public void setReservationQty(int reservationQty) {
		this.reservationQty = reservationQty;
	}

	public int getWoLineEmblemQtyRequested() {
		return woLineEmblemQtyRequested;
	}

	public void setWoLineEmblemQtyRequested(int woLineEmblemQtyRequested) {
		this.woLineEmblemQtyRequested = woLineEmblemQtyRequested;
	}

	public int getWoLineQtyOrdered() {
		return woLineQtyOrdered;
	}

	public void setWoLineQtyOrdered(int woLineQtyOrdered) {
		this.woLineQtyOrdered = woLineQtyOrdered;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}
}
