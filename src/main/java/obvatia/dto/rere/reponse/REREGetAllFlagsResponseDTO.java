/*
 * Carries a list of flags beside the inherited error code; the list starts empty rather than null
 * until setFlags replaces it.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class REREGetAllFlagsResponseDTO extends RestBasicResponseDTO {

	private List<REREFlagDTO> flags = new ArrayList<>();

	public List<REREFlagDTO> getFlags() {
		return flags;
	}

	public void setFlags(List<REREFlagDTO> flags) {
		this.flags = flags;
	}
}
