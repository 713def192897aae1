package obvatia.dto.bpa.request;

/**
 * A mat packed for a route control that is taken out again.
 */
public class BPAUndoMatScanRequestDTO {

	private long routeControlID;
	/**
	 * This has the same fields as BPAScanMatRequestDTO, but it takes the scan back instead.
	 */
	private String idCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
