/*
 * The filter list is set once by the constructor and has no setter or no-argument constructor.
 */
package obvatia.dto.uhfconcentrator;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.List;

/**
 * The UHF tag filters the readers apply.
 */
public class TagFilterListDTO extends RestBasicResponseDTO {

	private List<UHFTagFilter> tagFilters;

	public TagFilterListDTO(List<UHFTagFilter> tagFilters) {
		this.tagFilters = tagFilters;
	}

	/**
	 * Returns the same list reference that was passed in.
	 */
	public List<UHFTagFilter> getTagFilters() {
		return tagFilters;
	}
}
