package obvatia.dto.tla.request;

/**
 * Asks for what goes to one stop of a route control.
 */
public class TLAStopDetailsRequestDTO {

	private long routeControlID;
	/**
	 * Stop on the route; an int that reads 0 when not set.
	 */
	private int stopNumber;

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
}
