/*
 * Flat stop record. routeControlID links it to its route control, stopID is what packing notes and
 * contacts point to, and deliveryPointID is the key used for delivery point pictures.
 */
package obvatia.dto.ra;

/**
 * A stop of a route control downloaded to the route assistant, with its customer and the driver's
 * instructions.
 */
public class RAStopDTO {

	private long stopID;
	private long routeControlID;
	/**
	 * Position on the route, held apart from stopID; this class does no sorting.
	 */
	private int stopNumber;
	/**
	 * customerID is the key other DTOs use; customerNumber and customerName are set separately,
	 * and nothing here keeps the three in step.
	 */
	private long customerID;
	private long customerNumber;
	private String customerName;
	private long deliveryPointID;
	private String instructions;
	/**
	 * A plain int; nothing here limits its range.
	 */
	private int status;

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
