package obvatia.dto.tla.request;

/**
 * The truck scanned (truck code) for a route control.
 */
public class TLATruckIdentificationRequestDTO {

	private long routeControlID;
	/**
	 * The truck code, not the route barcode of TLAIdentifyRouteRequestDTO.
	 */
	private String barcode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
