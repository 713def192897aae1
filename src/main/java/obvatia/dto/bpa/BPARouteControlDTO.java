/*
 * Mutable bean for one route control: its id, route number and description, and three mat counts.
 * It holds no logic, so nothing here keeps deliveredQty and shortQty within toBeDeliveredQty, and
 * a field that is never set stays zero or null.
 */
package obvatia.dto.bpa;

/**
 * A route control with how many mats it takes and how many of them are packed or short.
 */
public class BPARouteControlDTO {

	private long routeControlID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * The three counts are separate ints set one by one; this class derives none of them from the
	 * others.
	 */
	private int toBeDeliveredQty;
	private int deliveredQty;
	private int shortQty;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public int getToBeDeliveredQty() {
		return toBeDeliveredQty;
	}

	public void setToBeDeliveredQty(int toBeDeliveredQty) {
		this.toBeDeliveredQty = toBeDeliveredQty;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public int getShortQty() {
		return shortQty;
	}

	public void setShortQty(int shortQty) {
		this.shortQty = shortQty;
	}
}
