package obvatia.dto.ga;

/**
 * Scans made with the garment assistant: the ID codes (comma separated) scanned at the customer at
 * the moment given (epoch milliseconds); transaction type 6 is locker feeding, any other on-site
 * inventory.
 */
public class GAScanTransactionDTO {

	private long customerID;
	/**
	 * One field holds all codes of the scan, so a single transaction may stand for many items.
	 */
	private String idCode;
	private long scanTimestamp;
	/**
	 * There is no enum. An absent type reads 0 and so counts as inventory, since only 6 means
	 * locker feeding.
	 */
	private int transactionType;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
}
