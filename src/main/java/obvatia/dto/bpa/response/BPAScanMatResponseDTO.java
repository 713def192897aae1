package obvatia.dto.bpa.response;

/**
 * Where a scanned mat goes: the customer, stop and packing note of the route control and what of
 * its product is still to pack. Error codes: "OK", "BPA001" unknown mat, "BPA002" mat packed
 * already, "BPA003" nothing of the mat's product to pack on the route control (for a logo mat: for
 * its customer).
 */
public class BPAScanMatResponseDTO {

	private String errorCode;
	private String idCode;
	private String productCode;
	private String sizeCode;
	private String customerName;
	/**
	 * Unless set, the numeric fields read 0. Only errorCode tells whether they hold an answer.
	 */
	private int stopNumber;
	/**
	 * A long, unlike stopNumber and remainingQty, which are ints.
	 */
	private long packingNoteNumber;
	private int remainingQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public int getRemainingQty() {
		return remainingQty;
	}

	public void setRemainingQty(int remainingQty) {
		this.remainingQty = remainingQty;
	}
}
