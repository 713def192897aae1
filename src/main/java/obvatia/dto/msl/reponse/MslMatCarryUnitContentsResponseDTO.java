/*
 * Answers which mats one carry unit holds, echoing the unit's key with a list of MatDTO objects
 * that starts empty.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.pal.response.MatDTO;
import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class MslMatCarryUnitContentsResponseDTO extends RestBasicResponseDTO {

	private long matCarryUnitID;
	private List<MatDTO> mats = new ArrayList<>();

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public List<MatDTO> getMats() {
		return mats;
	}

	public void setMats(List<MatDTO> mats) {
		this.mats = mats;
	}
}
