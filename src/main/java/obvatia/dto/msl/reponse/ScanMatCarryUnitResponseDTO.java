/*
 * Answers a scan on an open list with the unit's key, code and number of mats, whether the scan
 * put it on or took it off, and the list's count.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * The scanned carry unit, put on the list (added) or taken off it, and the list's number of carry units.
 */
public class ScanMatCarryUnitResponseDTO extends RestBasicResponseDTO {

	private long matCarryUnitID;
	private String idCode;
	private int numberOfMats;
	/**
	 * False means the scan took the unit off the list; a list at 3 units would report 4 after an
	 * add and 2 after a removal.
	 */
	private boolean added;
	private int numberOfCarryUnits;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public int getNumberOfCarryUnits() {
		return numberOfCarryUnits;
	}

	public void setNumberOfCarryUnits(int numberOfCarryUnits) {
		this.numberOfCarryUnits = numberOfCarryUnits;
	}
}
