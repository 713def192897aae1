package obvatia.dto.tla.response;

/**
 * The truck now on the route control; the error code is "OK", or "TLA008" when there is no truck
 * with the code.
 */
public class TLATruckIdentificationResponseDTO {

	/**
	 * "OK", or "TLA008"; with "TLA008" the truck code and description belong to no truck.
	 */
	private String errorCode;
	private String truckCode;
	private String truckDescription;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getTruckCode() {
		return truckCode;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}

	public String getTruckDescription() {
		return truckDescription;
	}

	public void setTruckDescription(String truckDescription) {
		this.truckDescription = truckDescription;
	}
}
