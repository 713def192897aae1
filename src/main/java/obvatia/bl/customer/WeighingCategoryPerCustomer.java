/*
 * Links a customer to a weighing category with an int invoice method code; the getter for that
 * code sits at the end of the class, after the customer accessors.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

public class WeighingCategoryPerCustomer extends PersistentObject {

	private WeighingCategory weighingCategory;
	/**
	 * An int code whose values this class does not interpret or check.
	 */
	private int invoiceMethod;
	private Customer customer;

	public WeighingCategoryPerCustomer() {
	}

	public WeighingCategoryPerCustomer(long id) {
		super(id);
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public void setInvoiceMethod(int invoiceMethod) {
		this.invoiceMethod = invoiceMethod;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getInvoiceMethod() {
		return invoiceMethod;
	}
}
