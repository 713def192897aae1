package obvatia.dto.wof.request;

/**
 * A garment for a line of the work order at the workstation: its ID code (scanned, or generated when
 * empty), an optional secondary ID code, and the receipt in stock for the line it comes from (0 or
 * less: from the stock).
 */
public class ProcessRequestDTO extends WOFBasicRequestDTO {

	private long workOrderLineID;
	/**
	 * An empty code makes the server generate one for the garment.
	 */
	private String idCode;
	/**
	 * Optional: a chip or second label given to the same garment.
	 */
	private String secondaryIdCode;
	/**
	 * 0 or less means the garment comes from the stock, not from a receipt. A client that leaves
	 * this field out sends 0, which means stock.
	 */
	private long receiveInStockHistoryID;

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}

	public long getReceiveInStockHistoryID() {
		return receiveInStockHistoryID;
	}

	public void setReceiveInStockHistoryID(long receiveInStockHistoryID) {
		this.receiveInStockHistoryID = receiveInStockHistoryID;
	}
}
