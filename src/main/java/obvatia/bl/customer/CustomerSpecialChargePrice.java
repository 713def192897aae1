/*
 * Plain value holder for one special-charge price, with getters and setters and no checks or
 * calculations; which of price or percentage applies is left to the code that reads it.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;

/**
 * The price of a special charge for a customer from a start date: a fixed price, or a percentage with an optional minimum and maximum amount (-999 when not given).
 */
public class CustomerSpecialChargePrice extends PersistentObject {

	private Customer customer;
	private SpecialCharge specialCharge;
	/**
	 * A java.sql.Date, so it carries a date without a time of day; null until set.
	 */
	private Date startDate;
	private double price;
	private double percentage;
	/**
	 * Holds 0 on a new instance; the -999 for a missing minimum is not set here but comes from
	 * whoever fills the object.
	 */
	private double minimumAmount;
	private double maximumAmount;
	/**
	 * The creating user is kept as a bare ID rather than as a loaded user object.
	 */
	private long creationUserID;

	public CustomerSpecialChargePrice() {
	}

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}
}
