package obvatia.dto.bpa.response;

/**
 * Answer to replacing a packed mat. Error codes: "OK", "BPA001", "BPA002" the new mat is packed
 * already, "BPA012" the old mat is not packed on the route control, "BPA013" the mats are of other
 * products.
 */
public class BPAAddReplacementMatResponseDTO {

	/**
	 * Compare with the code strings exactly; only "OK" means the replacement went through.
	 */
	private String errorCode;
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
