/*
 * Extends the basic REST response with the new mat shipment list's database key and its list
 * number, the two values a created list receives.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class AddShipmentListMatResponseDTO extends RestBasicResponseDTO {

	private long matShipmentListID;
	private long listNumber;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}

	public long getListNumber() {
		return listNumber;
	}

	public void setListNumber(long listNumber) {
		this.listNumber = listNumber;
	}
}
