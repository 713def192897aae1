package obvatia.dto.bpa.request;

/**
 * A mat scanned to pack it for a route control.
 */
public class BPAScanMatRequestDTO {

	private long routeControlID;
	/**
	 * This holds the code of a single mat; several mats at once go in
	 * BPAScanMatsForPack2RequestDTO.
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
