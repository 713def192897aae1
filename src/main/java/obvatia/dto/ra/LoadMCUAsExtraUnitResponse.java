package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * The mat carry unit loaded with the mats on it. Error codes: "OK", "RA003" unknown mat carry
 * unit, "RA004" not ready for shipment, "-999" failure.
 */
public class LoadMCUAsExtraUnitResponse {

	private String errorCode;
	private String matCarryUnitIDCode;
	/**
	 * The ID codes of the mats on the carry unit. The list starts empty, so a response with an
	 * error code can be returned without mats.
	 */
	private List<String> idCodes = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMatCarryUnitIDCode() {
		return matCarryUnitIDCode;
	}

	public void setMatCarryUnitIDCode(String matCarryUnitIDCode) {
		this.matCarryUnitIDCode = matCarryUnitIDCode;
	}

	public List<String> getIdCodes() {
		return idCodes;
	}

	public void setIdCodes(List<String> idCodes) {
		this.idCodes = idCodes;
	}
}
