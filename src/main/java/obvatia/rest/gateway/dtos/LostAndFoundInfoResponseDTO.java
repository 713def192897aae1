/*
 * Returns the results of a lost and found search as a gateway response.
 */
package obvatia.rest.gateway.dtos;

import obvatia.dto.rest.LostAndFoundDTO;

import java.util.List;

/**
 * A class representing a search lost and found info response.
 * 
 */
public class LostAndFoundInfoResponseDTO extends GatewayResponseDTO {
	private List<LostAndFoundDTO> lostAndFoundItems;

	/**
	 * Sets the errorCode field inherited from GatewayResponseDTO. The list is stored as given,
	 * without a copy, and may be null.
	 */
	public LostAndFoundInfoResponseDTO(List<LostAndFoundDTO> lostAndFoundItems, String errorCode) {
		this.lostAndFoundItems = lostAndFoundItems;
		this.errorCode = errorCode;
	}

	public List<LostAndFoundDTO> getLostAndFoundItems() {
		return lostAndFoundItems;
	}
}
