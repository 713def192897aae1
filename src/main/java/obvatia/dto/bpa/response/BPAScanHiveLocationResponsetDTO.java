package obvatia.dto.bpa.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock location of mats: the customer whose mats it holds and the mats in it. Error codes:
 * "OK", "BPA001" unknown mat, "BPA008" unknown or inactive location, "BPA009" the mat is in no
 * location.
 */
public class BPAScanHiveLocationResponsetDTO {

	private String errorCode;
	private String locationCode;
	private String customerName;
	/**
	 * Starts as an empty list rather than null, so a location without mats reads as empty.
	 * setIdCodes replaces the list object itself.
	 */
	private List<String> idCodes = new ArrayList<>();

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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public List<String> getIdCodes() {
		return idCodes;
	}

	public void setIdCodes(List<String> idCodes) {
		this.idCodes = idCodes;
	}
}
