package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A message of the ERP transfer log (ERP_TRANSACTION_LOG): the ERP table and transfer it is about,
 * their statuses and the text; its ID is the transfer ID.
 */
public class ERPLogMessage extends PersistentObject {
	private String erpTableName;
	/**
	 * The transfer the message is about. The class comment gives the ID the same value, but
	 * nothing here keeps the two in step.
	 */
	private long tranferID;
	/**
	 * Both statuses are plain ints; this class gives their values no meaning and does not check
	 * them.
	 */
	private int transferStatus;
	private int processStatus;
	private String text;

	public ERPLogMessage() {
	}

	/**
	 * Pass the transfer ID as the ID.
	 */
	public ERPLogMessage(long id) {
		super(id);
	}

	public String getERPTableName() {
		return erpTableName;
	}

	public void setERPTableName(String erpTableName) {
		this.erpTableName = erpTableName;
	}

	public long getTranferID() {
		return tranferID;
	}

	public void setTranferID(long tranferID) {
		this.tranferID = tranferID;
	}

	public int getTransferStatus() {
		return transferStatus;
	}

	public void setTransferStatus(int transferStatus) {
		this.transferStatus = transferStatus;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
