package obvatia.dto.bpa.request;

/**
 * Asks for what is to pack for a route control.
 */
public class BPABulkPackingRequestDTO {

	/**
	 * This is a long, so an unset ID reads as 0, not null.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
