/*
 * Gathers into one flat reply every field that any kind of scan might need: carry unit, position
 * and unique item fields sit side by side, and scanType tells which of them to read. Fields a
 * given scan does not fill keep their defaults of 0, false or null.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * What the scanned code is (scan type 1 mat, 2 mat carry unit, 3 position), with the carry unit it concerns
 * (the mat's, the one on the position) and its position.
 */
public class ScanInfoResponseDTO extends RestBasicResponseDTO {

	/**
	 * Read this first; for example, 3 means a position was scanned, so positionID, positionCode
	 * and any carry unit fields are the ones of interest.
	 */
	private int scanType;
	/**
	 * False is also the default, so this flags a new unit only when the filler sets it.
	 */
	private boolean newMatCarryUnit;
	private long matCarryUnitID;
	private String matCarryUnitIDCode;
	private int matUsage;
	private int status;
	private int numberOfMats;
	private long positionID;
	private String positionCode;
	/**
	 * With scanType 1, this field and idCode identify the scanned mat.
	 */
	private long uniqueItemID;
	private String idCode;

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public boolean isNewMatCarryUnit() {
		return newMatCarryUnit;
	}

	public void setNewMatCarryUnit(boolean newMatCarryUnit) {
		this.newMatCarryUnit = newMatCarryUnit;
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

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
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

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
