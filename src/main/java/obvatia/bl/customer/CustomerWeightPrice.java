/*
 * Plain holder of a weight price, adding a customer, a weighing category and an invoice method to
 * what GenericPrice holds.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;

/**
 * The price per weight a customer pays for a weighing category (invoice method 2 soil, 3 clean).
 */
public class CustomerWeightPrice extends GenericPrice {

	private Customer customer;
	private WeighingCategory weighingCategory;
	/**
	 * Stored as given with no check, so a value other than 2 or 3 passes through; 0 on a new
	 * instance.
	 */
	private int invoiceMethod;

	public CustomerWeightPrice() {
	}

	public CustomerWeightPrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}
}
