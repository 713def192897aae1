package obvatia.dto.pa;

import java.util.ArrayList;
import java.util.List;

/**
 * A packing note in the packing assistant: asked by ID or note number, answered with its customer,
 * route, lines and the employee who parked it. Error codes: "OK", "PA003" unknown note, "PA004"
 * note being packed at another workstation, "PA005" note packed or cancelled, "PA006" no note left
 * to pack.
 */
public class PAPackingNoteDTO {

	private String errorCode;
	/**
	 * Either packingNoteID or noteNumber names the note in a request; the other comes back filled
	 * in.
	 */
	private long packingNoteID;
	private long noteNumber;
	private long customerNumber;
	private String customerName;
	/**
	 * A yyyyMMdd number, the same form as in PADeliveryDaysDTO, not a java.sql.Date.
	 */
	private long deliveryDate;
	private int routeNumber;
	private int stopNumber;
	/**
	 * A primitive long: reads 0 when never set.
	 */
	private long parkedByEmployeeID;
	private int numberOfContainers;
	/**
	 * Starts as an empty list. setLines replaces it, so passing null there makes getLines return
	 * null.
	 */
	private List<PAPackingNoteLineDTO> lines = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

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

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public long getParkedByEmployeeID() {
		return parkedByEmployeeID;
	}

	public void setParkedByEmployeeID(long parkedByEmployeeID) {
		this.parkedByEmployeeID = parkedByEmployeeID;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}

	public List<PAPackingNoteLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<PAPackingNoteLineDTO> lines) {
		this.lines = lines;
	}
}
