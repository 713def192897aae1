/*
 * Wraps the mat shipment lists found for a selection; the list starts empty, so a selection with
 * no match still yields an empty list unless a setter stores null.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class MatShipmentListResponseDTO extends RestBasicResponseDTO {

	private List<MatShipmentListDTO> matShipmentLists = new ArrayList<>();

	public List<MatShipmentListDTO> getMatShipmentLists() {
		return matShipmentLists;
	}

	public void setMatShipmentLists(List<MatShipmentListDTO> matShipmentLists) {
		this.matShipmentLists = matShipmentLists;
	}
}
