package obvatia.dto.ra;

/**
 * A route control the route assistant has (downloaded).
 */
public class RouteDownloadedDTO {

	/**
	 * Holds only the ID; an instance never set names route control 0.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
