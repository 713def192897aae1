/*
 * Describes one remittance batch (its business unit, payment type code, status, batch date and two
 * amounts) through plain accessors with no checks.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

/**
 * A batch of payments of a business unit on a batch date, of one payment type (8: credit card portal).
 */
public class RemitBatch extends PersistentObject {

	private BusinessUnit businessUnit;
	/**
	 * An int code with no check against known types; 0 until set.
	 */
	private int paymentType;
	private Status status;
	private Date batchDate;
	/**
	 * totalAmount and computedAmount are kept apart and each stored as given; nothing here
	 * compares them or derives one from the other.
	 */
	private double totalAmount;
	private double computedAmount;

	/**
	 * Leaves every field null or zero; the ID form passes the ID to PersistentObject.
	 */
	public RemitBatch() {
	}

	public RemitBatch(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getComputedAmount() {
		return computedAmount;
	}

	public void setComputedAmount(double computedAmount) {
		this.computedAmount = computedAmount;
	}
}
