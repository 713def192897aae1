/*
 * One packing note flattened for the download, tied to its route control, stop and customer by
 * their IDs.
 */
package obvatia.dto.ra;

/**
 * A packing note delivered at a stop of a route control downloaded to the route assistant.
 */
public class RAPackingNoteDTO {

	/**
	 * The record ID that RAPackingNoteLineDTO.packingNoteID points to; noteNumber is held
	 * separately.
	 */
	private long packingNoteID;
	private long noteNumber;
	private long routeControlID;
	private long stopID;
	private long customerID;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
