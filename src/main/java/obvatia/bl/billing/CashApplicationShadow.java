/*
 * Holds one shadow cash application as plain state: a credit from the shadow transactions set
 * against a real debit ARTransaction, its amount, who applied it and when, and its export
 * timestamp. Unlike CashApplication it has no unapply fields. Each setter stores its value
 * unchecked.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The application of a route payment (its shadow credit) on an invoice's debit
 * (CASHAPPLICATIONSHADOW), waiting to be exported with it.
 */
public class CashApplicationShadow extends PersistentObject {
	/**
	 * The credit side is an ARTransactionShadow, while the debit side is an ordinary
	 * ARTransaction.
	 */
	private ARTransactionShadow creditARTransactionShadow;
	private ARTransaction debitARTransaction;
	private double amount;
	private Date applyDate;
	private Timestamp applyTimestamp;
	private long applySystemUserID;
	/**
	 * Null until set; nothing in this class sets it or ties it to the apply fields.
	 */
	private Timestamp exportTimestamp;

	public CashApplicationShadow() {
	}

	public CashApplicationShadow(long id) {
		super(id);
	}

	public ARTransactionShadow getCreditARTransactionShadow() {
		return creditARTransactionShadow;
	}

	public void setCreditARTransactionShadow(ARTransactionShadow creditARTransactionShadow) {
		this.creditARTransactionShadow = creditARTransactionShadow;
	}

	public ARTransaction getDebitARTransaction() {
		return debitARTransaction;
	}

	public void setDebitARTransaction(ARTransaction debitARTransaction) {
		this.debitARTransaction = debitARTransaction;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public Timestamp getApplyTimestamp() {
		return applyTimestamp;
	}

	public void setApplyTimestamp(Timestamp applyTimestamp) {
		this.applyTimestamp = applyTimestamp;
	}

	public long getApplySystemUserID() {
		return applySystemUserID;
	}

	public void setApplySystemUserID(long applySystemUserID) {
		this.applySystemUserID = applySystemUserID;
	}

	public Timestamp getExportTimestamp() {
		return exportTimestamp;
	}

	public void setExportTimestamp(Timestamp exportTimestamp) {
		this.exportTimestamp = exportTimestamp;
	}
}
