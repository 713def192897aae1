/*
 * Returns the ID and mat count of the carry unit found for a scanned code, next to the inherited
 * response fields. An ID of 0 means none was filled in.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class MergeCheckScannedCodeResponseDTO extends RestBasicResponseDTO {

	private long scannedMatCarryUnitID;
	private int numberOfMats;

	public long getScannedMatCarryUnitID() {
		return scannedMatCarryUnitID;
	}

	public void setScannedMatCarryUnitID(long scannedMatCarryUnitID) {
		this.scannedMatCarryUnitID = scannedMatCarryUnitID;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
