package obvatia.dto.bpa.response;

/**
 * The quantity taken back (at most what was packed of it, scanned mats excluded).
 */
public class BPAReturnQtyProductResponseDTO {

	private String errorCode;
	/**
	 * This can be below the requested returnQty, because scanned mats are not taken back here.
	 */
	private int returnedQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}
}
