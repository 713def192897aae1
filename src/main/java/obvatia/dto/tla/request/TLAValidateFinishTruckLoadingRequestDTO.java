package obvatia.dto.tla.request;

/**
 * Asks whether the truck of a route control can be closed.
 */
public class TLAValidateFinishTruckLoadingRequestDTO {

	/**
	 * Only asks; the closing itself goes through TLAFinishTruckLoadingRequestDTO.
	 */
	private long routeControlID;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}
}
