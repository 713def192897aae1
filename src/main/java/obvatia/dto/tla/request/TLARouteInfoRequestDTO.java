package obvatia.dto.tla.request;

/**
 * Asks for the truck, driver and load figures of a route control.
 */
public class TLARouteInfoRequestDTO {

	/**
	 * A long, so an omitted ID reads 0 rather than null.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
