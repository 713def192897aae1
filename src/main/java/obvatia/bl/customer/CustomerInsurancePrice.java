/*
 * Ties a GenericPrice to a customer and exposes it as an IPOPrice; the only constructor requires
 * an id.
 */
package obvatia.bl.customer;

import obvatia.bl.garment.IPOPrice;

public class CustomerInsurancePrice extends GenericPrice implements IPOPrice {

	private Customer customer;

	public CustomerInsurancePrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
