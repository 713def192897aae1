package obvatia.dto.tla.request;

/**
 * A container ID code scanned for loading on the truck of a route control.
 */
public class TLAScanIDRequestDTO {

	private long routeControlID;
	/**
	 * The scanned code checked against this route control before any loading.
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
