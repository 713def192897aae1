package obvatia.dto.la;

/**
 * Scans made with the linen assistant at the customer: the ID codes (comma separated) at the
 * moment given (epoch milliseconds).
 */
public class LAScanTransactionDTO {

	private long customerID;
	/**
	 * Several codes can share one string, comma separated, and then all carry the single
	 * scanTimestamp of this transaction.
	 */
	private String idCode;
	private long scanTimestamp;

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
}
