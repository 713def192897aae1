package obvatia.dto.tla.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to closing the truck load: the consignment notes made; the error code is "OK" on success.
 */
public class TLAFinishTruckLoadingResponseDTO {

	private String errorCode;
	/**
	 * Starts empty, so a failed close still sends an empty list rather than null, unless a setter
	 * passes null.
	 */
	private List<Long> consignmentNoteNumbers = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<Long> getConsignmentNoteNumbers() {
		return consignmentNoteNumbers;
	}

	public void setConsignmentNoteNumbers(List<Long> consignmentNoteNumbers) {
		this.consignmentNoteNumbers = consignmentNoteNumbers;
	}
}
