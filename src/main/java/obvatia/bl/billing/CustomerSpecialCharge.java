/*
 * Ties a special charge to the customer who pays it, the tax group it is taxed under and a
 * business unit, as three references that stay null until their setters are called; the class
 * holds no other state or logic.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * A special charge a customer pays; its ID is the ID of the special charge.
 */
public class CustomerSpecialCharge extends PersistentObject {

	private Customer customer;
	private TaxGroup taxGroup;
	private BusinessUnit businessUnit;

	public CustomerSpecialCharge() {
	}

	public CustomerSpecialCharge(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
