/*
 * Answers a position scan with either a position and the carry unit on it or a carry unit alone,
 * all in flat fields next to the inherited response fields; scanType says which case was found.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * The scanned position (scan type 3, with the carry unit on it) or mat carry unit (scan type 2).
 */
public class ScanPositionResponseDTO extends RestBasicResponseDTO {

	/**
	 * For example, 2 means a carry unit was scanned, so the position fields may stay 0 and null; 3
	 * means a position, with its unit in the carry unit fields.
	 */
	private int scanType;
	private long positionID;
	private String positionCode;
	private long matCarryUnitID;
	private String matCarryUnitIDCode;
	private int numberOfMats;

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getMatCarryUnitIDCode() {
		return matCarryUnitIDCode;
	}

	public void setMatCarryUnitIDCode(String matCarryUnitIDCode) {
		this.matCarryUnitIDCode = matCarryUnitIDCode;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
