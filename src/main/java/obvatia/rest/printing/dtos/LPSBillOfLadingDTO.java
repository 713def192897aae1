package obvatia.rest.printing.dtos;

/**
 * Print request for the bill of lading of a route control.
 */
public class LPSBillOfLadingDTO extends LPSBasicDTO {
	/**
	 * A primitive: an unset route control ID arrives as 0.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
