/*
 * Answers one carry unit scanned on receipt with the unit's key and code and the list's received
 * and total counts.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class ReceiveOneByOneScanMatCarryUnitResponseDTO extends RestBasicResponseDTO {

	private long matCarryUnitID;
	private String idCode;
	/**
	 * Together with numberOfCarryUnits this gives the progress: 2 of 6 received leaves 4 units
	 * still to scan.
	 */
	private int numberReceived;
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

	public int getNumberReceived() {
		return numberReceived;
	}

	public void setNumberReceived(int numberReceived) {
		this.numberReceived = numberReceived;
	}

	public int getNumberOfCarryUnits() {
		return numberOfCarryUnits;
	}

	public void setNumberOfCarryUnits(int numberOfCarryUnits) {
		this.numberOfCarryUnits = numberOfCarryUnits;
	}
}
