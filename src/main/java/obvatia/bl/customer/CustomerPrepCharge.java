package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;

import java.sql.Date;

/**
 * The preparation charge of a customer from a start date (table CUSTOMERPREPCHARGE), for issues
 * with a reason code or, without one, for all issues.
 */
public class CustomerPrepCharge extends PersistentObject implements IPOPrice {

	/**
	 * Null until set.
	 */
	private Customer customer;
	private ReasonCode reasonCode;
	/**
	 * Date only; the charge counts from this day.
	 */
	private Date startDate;
	/**
	 * 0.0 until set.
	 */
	private double price;

	public CustomerPrepCharge() {
		super();
	}

	public CustomerPrepCharge(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * The price read through IPOPrice; returns the stored amount unchanged.
	 */
	@Override
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
