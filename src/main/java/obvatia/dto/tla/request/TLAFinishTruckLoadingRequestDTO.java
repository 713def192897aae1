package obvatia.dto.tla.request;

/**
 * The truck of a route control is loaded: closes the truck load.
 */
public class TLAFinishTruckLoadingRequestDTO {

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
