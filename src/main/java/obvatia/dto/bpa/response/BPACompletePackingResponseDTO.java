package obvatia.dto.bpa.response;

/**
 * The packing notes of the route control processed by completing the packing; the error code is
 * "OK", or "BPA011" when mats are still to pack.
 */
public class BPACompletePackingResponseDTO {

	private String errorCode;
	/**
	 * This is a count of packing notes, not their numbers.
	 */
	private int numberOfPackingNotesProcessed;
	/**
	 * With BPA011, this tells how many mats are still to pack.
	 */
	private int remainingQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfPackingNotesProcessed() {
		return numberOfPackingNotesProcessed;
	}

	public void setNumberOfPackingNotesProcessed(int numberOfPackingNotesProcessed) {
		this.numberOfPackingNotesProcessed = numberOfPackingNotesProcessed;
	}

	public int getRemainingQty() {
		return remainingQty;
	}

	public void setRemainingQty(int remainingQty) {
		this.remainingQty = remainingQty;
	}
}
