package obvatia.dto.pa;

/**
 * A packing note line whose remaining quantity is not delivered (short); the answer carries the
 * short quantity.
 */
public class PAFullyShortUniqueItemDTO {

	private String errorCode;
	private long packingNoteLineID;
	/**
	 * Answer only: the remaining quantity of the line marked short. The request needs just
	 * packingNoteLineID.
	 */
	private int shortQty;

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

	public int getShortQty() {
		return shortQty;
	}

	public void setShortQty(int shortQty) {
		this.shortQty = shortQty;
	}
}
