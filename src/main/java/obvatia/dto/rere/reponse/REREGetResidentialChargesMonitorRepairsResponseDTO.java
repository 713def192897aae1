/*
 * Carries REREResidentialRepairDTO entries beside the inherited error code; the list is empty
 * rather than null when nothing has been set.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class REREGetResidentialChargesMonitorRepairsResponseDTO extends RestBasicResponseDTO {

	private List<REREResidentialRepairDTO> repairs = new ArrayList<>();

	public List<REREResidentialRepairDTO> getRepairs() {
		return repairs;
	}

	public void setRepairs(List<REREResidentialRepairDTO> repairs) {
		this.repairs = repairs;
	}
}
