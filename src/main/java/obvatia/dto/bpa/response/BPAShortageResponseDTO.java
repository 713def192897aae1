package obvatia.dto.bpa.response;

/**
 * The quantity booked as short (at most what was still to pack).
 */
public class BPAShortageResponseDTO {

	private String errorCode;
	/**
	 * Zero unless set, the same as an answer that booked nothing.
	 */
	private int shortQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getShortQty() {
		return shortQty;
	}

	public void setShortQty(int shortQty) {
		this.shortQty = shortQty;
	}
}
