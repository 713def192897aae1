/*
 * Answers a receive-data request with the list itself and its carry units, each unit with its
 * received flag. The carry unit list starts empty, while the list object stays null until set.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class MatShipmentListReceiveDataResponseDTO extends RestBasicResponseDTO {

	private MatShipmentListDTO matShipmentList;
	private List<MslMatCarryUnitDTO> carryUnits = new ArrayList<>();

	public MatShipmentListDTO getMatShipmentList() {
		return matShipmentList;
	}

	public void setMatShipmentList(MatShipmentListDTO matShipmentList) {
		this.matShipmentList = matShipmentList;
	}

	public List<MslMatCarryUnitDTO> getCarryUnits() {
		return carryUnits;
	}

	public void setCarryUnits(List<MslMatCarryUnitDTO> carryUnits) {
		this.carryUnits = carryUnits;
	}
}
