/*
 * Wraps the list of sort positions in the inherited response; the list starts empty, so a caller
 * can loop over it even when no positions were added.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class CleanMatSortPositionsResponseDTO extends RestBasicResponseDTO {

	private List<CleanMatSortPositionDTO> positions = new ArrayList<>();

	public List<CleanMatSortPositionDTO> getPositions() {
		return positions;
	}

	public void setPositions(List<CleanMatSortPositionDTO> positions) {
		this.positions = positions;
	}
}
