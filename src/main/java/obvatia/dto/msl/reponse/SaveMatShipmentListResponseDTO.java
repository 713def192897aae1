/*
 * Answers saving a list's details with the key of the saved list, the only field it adds to the
 * basic response.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class SaveMatShipmentListResponseDTO extends RestBasicResponseDTO {

	private long matShipmentListID;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}
}
