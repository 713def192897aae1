package obvatia.dto.id;

/**
 * An item (by ID code) dispensed with the item dispense app at the moment given (epoch
 * milliseconds).
 */
public class ItemDispenseTransactionDTO {

	/**
	 * One code per transaction, unlike the comma-separated codes of GAScanTransactionDTO.
	 */
	private String idCode;
	private long dispenseTimestamp;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getDispenseTimestamp() {
		return dispenseTimestamp;
	}

	public void setDispenseTimestamp(long dispenseTimestamp) {
		this.dispenseTimestamp = dispenseTimestamp;
	}
}
