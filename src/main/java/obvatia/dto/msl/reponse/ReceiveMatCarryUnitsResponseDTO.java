/*
 * Answers receiving a list's carry units with the counts afterwards, received and total; for
 * example 4 of 4 means every unit on the list is received.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class ReceiveMatCarryUnitsResponseDTO extends RestBasicResponseDTO {

	private int numberReceived;
	private int numberOfCarryUnits;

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
