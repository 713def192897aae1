package obvatia.dto.pa;

/**
 * A unique bundle or pool item scanned on a packing note line. The answer carries an error code,
 * or a question for the packer (1 another line of the note fits, 2 add a line, 3 more than
 * ordered) to answer in a second call, or the delivered quantity of the line.
 */
public class PAUniqueItemPoolValidationAndProcessingDTO {

	private String errorCode;
	private long pnID;
	private long packingNoteLineID;
	private String uniqueItemIdCode;
	/**
	 * False on the first call. Set true when the app repeats the call after the packer answers
	 * validateQuestion.
	 */
	private boolean calledSecondTime;
	/**
	 * Unset, this reads 0, which is none of the questions 1 to 3.
	 */
	private int validateQuestion;
	private long wrongCustomer;
	/**
	 * The delivered quantity of the line once the item is counted, the last of the three answers.
	 */
	private int deliveredQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPnID() {
		return pnID;
	}

	public void setPnID(long pnID) {
		this.pnID = pnID;
	}

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public String getUniqueItemIdCode() {
		return uniqueItemIdCode;
	}

	public void setUniqueItemIdCode(String uniqueItemIdCode) {
		this.uniqueItemIdCode = uniqueItemIdCode;
	}

	public boolean isCalledSecondTime() {
		return calledSecondTime;
	}

	public void setCalledSecondTime(boolean calledSecondTime) {
		this.calledSecondTime = calledSecondTime;
	}

	public int getValidateQuestion() {
		return validateQuestion;
	}

	public void setValidateQuestion(int validateQuestion) {
		this.validateQuestion = validateQuestion;
	}

	public long getWrongCustomer() {
		return wrongCustomer;
	}

	public void setWrongCustomer(long wrongCustomer) {
		this.wrongCustomer = wrongCustomer;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
