/*
 * Holds a customer's cash delay charge as a price that applies from a start date. The price is
 * exposed through IPOPrice's getPrice, and the only constructor takes an id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

import java.sql.Date;

public class CustomerCashDelayCharge extends PersistentObject implements IPOPrice {

	private Customer customer;
	private double price;
	private Date startDate;

	public CustomerCashDelayCharge(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
