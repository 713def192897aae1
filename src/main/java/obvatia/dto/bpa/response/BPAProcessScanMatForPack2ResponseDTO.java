package obvatia.dto.bpa.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The mats packed for the step packing, each with where it went or why not; the error code is "OK"
 * when all of them were packed.
 */
public class BPAProcessScanMatForPack2ResponseDTO {

	private String errorCode;
	/**
	 * This can be below scans.size() when some mats weren't packed, and then the code is not "OK".
	 * For example, 3 scans with 2 packed gives 2 here.
	 */
	private int numberOfMatsPacked;
	private List<BPAScanMatResponseDTO> scans = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfMatsPacked() {
		return numberOfMatsPacked;
	}

	public void setNumberOfMatsPacked(int numberOfMatsPacked) {
		this.numberOfMatsPacked = numberOfMatsPacked;
	}

	public List<BPAScanMatResponseDTO> getScans() {
		return scans;
	}

	public void setScans(List<BPAScanMatResponseDTO> scans) {
		this.scans = scans;
	}
}
