package obvatia.dto.bpa.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Where each of the mats scanned at once would go (nothing is packed yet); the error code is "OK"
 * when all of them can be packed.
 */
public class BPAScanMatsForPack2ResponseDTO {

	private String errorCode;
	/**
	 * Starts empty rather than null. setScans replaces the list object.
	 */
	private List<BPAScanMatResponseDTO> scans = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<BPAScanMatResponseDTO> getScans() {
		return scans;
	}

	public void setScans(List<BPAScanMatResponseDTO> scans) {
		this.scans = scans;
	}
}
