package obvatia.dto.bpa.response;

/**
 * Answer to taking a packed mat out; the error code is "OK", "BPA001", or "BPA012" when the mat is
 * not packed on the route control.
 */
public class BPAUndoMatScanResponseDTO {

	private String errorCode;
	/**
	 * Zero unless set.
	 */
	private long packingNoteNumber;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}
}
