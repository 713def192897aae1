package obvatia.dto.bpa.response;

import obvatia.dto.bpa.BPAReturnItemDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The products in a stock location; the error code is "OK", or "BPA008" for an unknown location.
 */
public class BPAReturnItemsResponseDTO {

	private String errorCode;
	/**
	 * The list starts empty, not null, so it can still be looped over with BPA008 if it is never
	 * replaced.
	 */
	private List<BPAReturnItemDTO> items = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<BPAReturnItemDTO> getItems() {
		return items;
	}

	public void setItems(List<BPAReturnItemDTO> items) {
		this.items = items;
	}
}
