package obvatia.dto.tla.request;


/**
 * Request of the truck load assistant to mark a route control ready for transfer.
 */
public class TLAMarkReadyForTransferRequestDTO {

	/**
	 * A long, so an omitted ID reads 0.
	 */
	private long routeControlID;
	/**
	 * False when the client leaves it out.
	 */
	private boolean deleteNotVisitedStops;

	/**
	 * Empty constructor; the fields start at 0 and false.
	 */
	public TLAMarkReadyForTransferRequestDTO() {
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public boolean isDeleteNotVisitedStops() {
		return deleteNotVisitedStops;
	}

	public void setDeleteNotVisitedStops(boolean deleteNotVisitedStops) {
		this.deleteNotVisitedStops = deleteNotVisitedStops;
	}
}
