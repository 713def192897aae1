package obvatia.dto.bpa.request;

/**
 * The bulk packing of a route control is complete.
 */
public class BPACompletePackingRequestDTO {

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
