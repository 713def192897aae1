/*
 * Returns a unique item ID and a mat count next to the inherited response fields, letting the
 * caller update both its mat list and its count from one reply.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class RemoveMatFromCarryUnitResponseDTO extends RestBasicResponseDTO {

	private long uniqueItemID;
	private int numberOfMats;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
