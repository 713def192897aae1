package obvatia.dto.la;

import java.util.ArrayList;
import java.util.List;

/**
 * What is ordered for a distribution point for a delivery date (the delivery variations not
 * processed yet).
 */
public class LAInternetOrderResponseDTO {

	private String errorCode;
	/**
	 * Starts empty and is never null unless a setter passes null. The getter hands out this same
	 * list, so callers can add to it.
	 */
	private List<LAInternetOrderLineDTO> lines = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<LAInternetOrderLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<LAInternetOrderLineDTO> lines) {
		this.lines = lines;
	}
}
