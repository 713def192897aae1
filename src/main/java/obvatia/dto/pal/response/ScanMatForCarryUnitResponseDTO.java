/*
 * Reports the outcome of scanning a mat for a carry unit in one flat reply: a result code, the
 * mat's identity and usage, and the other carry unit involved, next to the inherited response
 * fields.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * The scanned mat: put on the carry unit (result 0), on another carry unit (1: move it with
 * assignFromDifferentMatCarryUnit) or of another usage than the carry unit (2: assignMatAndChangeUsage).
 */
public class ScanMatForCarryUnitResponseDTO extends RestBasicResponseDTO {

	/**
	 * Defaults to 0 when never set, which is the same value as the code for a mat put on the carry
	 * unit, so a filler must set 1 or 2 explicitly for the follow-up cases.
	 */
	private int result;
	private long uniqueItemID;
	private String idCode;
	private int matUsage;
	/**
	 * An unset ID stays 0 and its code stays null.
	 */
	private long otherMatCarryUnitID;
	private String otherMatCarryUnitIDCode;
	private int numberOfMats;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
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

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public long getOtherMatCarryUnitID() {
		return otherMatCarryUnitID;
	}

	public void setOtherMatCarryUnitID(long otherMatCarryUnitID) {
		this.otherMatCarryUnitID = otherMatCarryUnitID;
	}

	public String getOtherMatCarryUnitIDCode() {
		return otherMatCarryUnitIDCode;
	}

	public void setOtherMatCarryUnitIDCode(String otherMatCarryUnitIDCode) {
		this.otherMatCarryUnitIDCode = otherMatCarryUnitIDCode;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
