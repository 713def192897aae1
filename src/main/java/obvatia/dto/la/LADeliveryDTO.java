/*
 * Holds one delivered line: the note number, its delivery date, the distribution point ID, the
 * product and size as codes, and the delivered quantity.
 */
package obvatia.dto.la;

/**
 * A product delivered to a distribution point of the customer on a packing note (of the last
 * weeks).
 */
public class LADeliveryDTO {

	private long noteNumber;
	private long deliveryDate;
	private long distributionPointID;
	/**
	 * Product and size are codes here, whereas LACountTransactionDTO names them by IDs, so records
	 * of the two types cannot be matched directly on these fields.
	 */
	private String productCode;
	private String sizeCode;
	private int deliveredQty;

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
