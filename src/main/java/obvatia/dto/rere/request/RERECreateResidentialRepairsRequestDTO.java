package obvatia.dto.rere.request;

import obvatia.dto.rere.reponse.REREResidentialRepairDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Repairs of the residential item: new ones (ID 0) and changes of those not approved yet.
 */
public class RERECreateResidentialRepairsRequestDTO extends REREBasicRequestDTO {

	/**
	 * This uniqueItemID sits beside the uniqueItemID field inside each repair of the list.
	 */
	private long uniqueItemID;
	/**
	 * Starts empty; the setter keeps the caller's list itself.
	 */
	private List<REREResidentialRepairDTO> repairs = new ArrayList<>();

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public List<REREResidentialRepairDTO> getRepairs() {
		return repairs;
	}

	public void setRepairs(List<REREResidentialRepairDTO> repairs) {
		this.repairs = repairs;
	}
}
