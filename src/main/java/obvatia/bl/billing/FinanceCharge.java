package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

import java.sql.Date;

/**
 * A finance charge of a customer (table FINANCECHARGE): the percentage charged on the amount due
 * at a cut-off date, and when it was processed.
 */
public class FinanceCharge extends PersistentObject {

	private CustomerLink customerLink;
	private Date cutOffDate;
	/**
	 * Amount due and percentage are doubles, so values like 0.1 are not exact and charges computed
	 * from them carry binary rounding.
	 */
	private double amountDue;
	private double percentage;
	/**
	 * Null until set, like the cut-off date and customer link.
	 */
	private Date dateProcessed;

	public FinanceCharge() {
		super();
	}

	public FinanceCharge(long id) {
		super(id);
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public Date getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed;
	}
}
