package obvatia.dto.pa;

/**
 * The delivered quantity of a packing note line, as counted in the packing assistant.
 */
public class PAUpdatePNLDeliveredQtyDTO {

	private String errorCode;
	private long packingNoteLineID;
	/**
	 * The counted quantity for the line, an int the class does not check for sign or range.
	 */
	private int deliveredQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
