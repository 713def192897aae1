/*
 * Carries repair types as generic ID, code and description entries beside the inherited error
 * code, starting from an empty list.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;
import obvatia.dto.rest.RestCodeDescriptionDTO;

import java.util.ArrayList;
import java.util.List;

public class REREGetAllRepairTypesResponseDTO extends RestBasicResponseDTO {

	private List<RestCodeDescriptionDTO> repairTypes = new ArrayList<>();

	public List<RestCodeDescriptionDTO> getRepairTypes() {
		return repairTypes;
	}

	/**
	 * Keeps the reference given without copying it, so passing null makes getRepairTypes return
	 * null.
	 */
	public void setRepairTypes(List<RestCodeDescriptionDTO> repairTypes) {
		this.repairTypes = repairTypes;
	}
}
