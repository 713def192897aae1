package obvatia.dto.bpa.response;

/**
 * The mats now in the stock location. Error codes: "OK", "BPA001", "BPA008", "BPA010" the location
 * holds mats of another customer.
 */
public class BPAStoreMatResponseDTO {

	private String errorCode;
	private String locationCode;
	/**
	 * The count of mats in the location, not the number stored by this call.
	 */
	private int numberOfMats;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
