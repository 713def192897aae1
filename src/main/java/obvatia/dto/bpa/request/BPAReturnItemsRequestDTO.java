package obvatia.dto.bpa.request;

/**
 * Asks for the products in a stock location (hive).
 */
public class BPAReturnItemsRequestDTO {

	/**
	 * An unknown location gets BPA008 in the answer.
	 */
	private String locationCode;

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
}
