package obvatia.bl.customer.serviceevent;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;

/**
 * The price a customer pays for a service event of a type.
 */
public class CustomerServiceEventPrice extends GenericPrice {

	/**
	 * Customer the price applies to; null until set.
	 */
	private Customer customer;
	/**
	 * Service event type, a plain int that is 0 until set.
	 */
	private int type;

	public CustomerServiceEventPrice() {
	}

	public CustomerServiceEventPrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
