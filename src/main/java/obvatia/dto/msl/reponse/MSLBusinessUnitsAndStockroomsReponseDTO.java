/*
 * Answers with two code/description lists to choose a list's destination from. Both start as empty
 * lists, so the getters return an empty list rather than null unless a setter stores null.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;
import obvatia.dto.rest.RestCodeDescriptionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The business units and stockrooms a mat shipment list can go to.
 */
public class MSLBusinessUnitsAndStockroomsReponseDTO extends RestBasicResponseDTO {

	private List<RestCodeDescriptionDTO> businessUnits = new ArrayList<>();
	private List<RestCodeDescriptionDTO> stockrooms = new ArrayList<>();

	public List<RestCodeDescriptionDTO> getBusinessUnits() {
		return businessUnits;
	}

	/**
	 * The setter keeps the list reference it is given, null included, in place of the initial
	 * empty list.
	 */
	public void setBusinessUnits(List<RestCodeDescriptionDTO> businessUnits) {
		this.businessUnits = businessUnits;
	}

	public List<RestCodeDescriptionDTO> getStockrooms() {
		return stockrooms;
	}

	public void setStockrooms(List<RestCodeDescriptionDTO> stockrooms) {
		this.stockrooms = stockrooms;
	}
}
