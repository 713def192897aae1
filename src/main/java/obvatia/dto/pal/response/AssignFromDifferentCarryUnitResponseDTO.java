/*
 * Holds a mat count together with the ID and mat count of a previous carry unit, next to the
 * inherited response fields, so a caller can refresh both units from one reply.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class AssignFromDifferentCarryUnitResponseDTO extends RestBasicResponseDTO {

	private int numberOfMats;
	/**
	 * An unset ID stays 0.
	 */
	private long previousMatCarryUnitID;
	private int previousNumberOfMats;

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}

	public long getPreviousMatCarryUnitID() {
		return previousMatCarryUnitID;
	}

	public void setPreviousMatCarryUnitID(long previousMatCarryUnitID) {
		this.previousMatCarryUnitID = previousMatCarryUnitID;
	}

	public int getPreviousNumberOfMats() {
		return previousNumberOfMats;
	}

	public void setPreviousNumberOfMats(int previousNumberOfMats) {
		this.previousNumberOfMats = previousNumberOfMats;
	}
}
