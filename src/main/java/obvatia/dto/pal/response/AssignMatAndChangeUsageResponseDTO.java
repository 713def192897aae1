/*
 * Returns a usage code and a mat count next to the inherited response fields, so a caller can show
 * both after a usage change without another scan.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class AssignMatAndChangeUsageResponseDTO extends RestBasicResponseDTO {

	private int matUsage;
	private int numberOfMats;

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}

	public int getNumberOfMats() {
		return numberOfMats;
	}

	public void setNumberOfMats(int numberOfMats) {
		this.numberOfMats = numberOfMats;
	}
}
