package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

import java.sql.Date;

/**
 * The fee a customer pays per garment taken back to stock, from a start date (table
 * CUSTOMERRESTOCKINGFEEPRICE).
 */
public class CustomerRestockingFeePrice extends PersistentObject implements IPOPrice {

	private Customer customer;
	/**
	 * Date only; the fee counts from this day.
	 */
	private Date startDate;
	private double price;

	/**
	 * This is the only constructor, so an id must always be given.
	 */
	public CustomerRestockingFeePrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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
