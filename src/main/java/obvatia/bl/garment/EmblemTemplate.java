package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * An emblem template identified by a code and owned by one Customer; both are only stored, and its
 * lines point to it from EmblemTemplateLine rather than being held here.
 */
public class EmblemTemplate extends PersistentObject {
	private String code;
	private Customer customer;

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
