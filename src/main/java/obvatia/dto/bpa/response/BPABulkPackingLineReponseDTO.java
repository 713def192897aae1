package obvatia.dto.bpa.response;

import obvatia.dto.bpa.BPABulkPackingLineDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * What is to pack for a route control, per product and size (per customer for logo mats).
 */
public class BPABulkPackingLineReponseDTO {

	private String errorCode;
	/**
	 * The list starts empty, not null, and a logo mat product gives one line per customer.
	 */
	private List<BPABulkPackingLineDTO> lines = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<BPABulkPackingLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<BPABulkPackingLineDTO> lines) {
		this.lines = lines;
	}
}
