/*
 * Links a customer to a contract over a start and an end date. Only getters are declared, so none
 * of this class's own methods assign these fields after construction.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.sql.Date;

public class ContractCustomer extends PersistentObject {

	private long contractID;
	private Date endDateCustomerContract;
	private Date startDateCustomerContract;
	/**
	 * Kept apart from customerID; nothing here keeps customerID equal to the customer's own ID.
	 */
	private Customer customer;
	private long customerID;

	public ContractCustomer(long id) {
		super(id);
	}

	public long getContractID() {
		return contractID;
	}

	public Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	public Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getCustomerID() {
		return customerID;
	}
}
