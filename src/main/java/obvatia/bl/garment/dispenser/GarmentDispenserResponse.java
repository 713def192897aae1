package obvatia.bl.garment.dispenser;

import java.io.Serializable;

/**
 * The answer about one transaction: the dispensers' answer to an exported transaction, or the
 * server's to a transaction of a dispenser. Error code OK when it was processed.
 */
public class GarmentDispenserResponse implements Serializable {
	/**
	 * Kept fixed. Raise it only when a field change breaks the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ID of the transaction this response answers, so the response can be matched back to it.
	 */
	private long transactionID;
	private String primaryID;
	/**
	 * Compared as a String. A null or empty code is not the OK of the class comment.
	 */
	private String errorCode;
	private String errorMessage;

	public long getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// Null fields appear as "null"; nothing is escaped or shortened.
		return "GarmentDispenserResponse [transactionID=" + transactionID + ", primaryID=" + primaryID + ", errorCode=" + errorCode
				+ ", errorMessage=" + errorMessage + "]";
	}
}
