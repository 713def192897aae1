/*
 * Returns only a mat count next to the inherited response fields; the count stays 0 when not set.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class MergeMatCarryUnitResponseDTO extends RestBasicResponseDTO {

	private int numberOfMats;

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
