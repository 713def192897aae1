/*
 * Holds one cash application as plain state: the credit and debit transactions it links, the
 * amount, who applied it and when, and who unapplied it and when. Each setter stores its value as
 * given, with no checks. The unapplied flag and the three unapply fields are separate fields here,
 * so setting one leaves the others as they were.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * An amount of a credit AR transaction applied to (or, when unapplied, taken back from) a debit AR transaction.
 */
public class CashApplication extends PersistentObject {

	private ARTransaction creditARTransaction;
	private ARTransaction debitARTransaction;
	/**
	 * A double, stored without rounding, so any rounding of the amount happens outside this class.
	 */
	private double amount;
	private Date applyDate;
	private Timestamp applyTimestamp;
	/**
	 * A primitive long, so a user that was never set reads as 0 rather than null.
	 */
	private long applySystemUserID;
	/**
	 * Null until set, like the unapply timestamp; the long user ID after it reads 0 until set.
	 */
	private Date unapplyDate;
	private Timestamp unapplyTimestamp;
	private long unapplySystemUserID;
	/**
	 * Defaults to false for a new object and is not derived from the unapply date or timestamp.
	 */
	private boolean unapplied_YN;
	/**
	 * Stored as given; no byte values are checked or interpreted in this class.
	 */
	private byte origin;

	public CashApplication() {
	}

	public CashApplication(long id) {
		super(id);
	}

	public ARTransaction getCreditARTransaction() {
		return creditARTransaction;
	}

	public void setCreditARTransaction(ARTransaction creditARTransaction) {
		this.creditARTransaction = creditARTransaction;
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

	public Date getUnapplyDate() {
		return unapplyDate;
	}

	public void setUnapplyDate(Date unapplyDate) {
		this.unapplyDate = unapplyDate;
	}

	public Timestamp getUnapplyTimestamp() {
		return unapplyTimestamp;
	}

	public void setUnapplyTimestamp(Timestamp unapplyTimestamp) {
		this.unapplyTimestamp = unapplyTimestamp;
	}

	public long getUnapplySystemUserID() {
		return unapplySystemUserID;
	}

	public void setUnapplySystemUserID(long unapplySystemUserID) {
		this.unapplySystemUserID = unapplySystemUserID;
	}

	public boolean isUnapplied_YN() {
		return unapplied_YN;
	}

	public void setUnapplied_YN(boolean unapplied_YN) {
		this.unapplied_YN = unapplied_YN;
	}

	public byte getOrigin() {
		return origin;
	}

	public void setOrigin(byte origin) {
		this.origin = origin;
	}
}
