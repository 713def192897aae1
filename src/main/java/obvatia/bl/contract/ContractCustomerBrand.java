/*
 * Links a customer to a contract brand (held by ID) and to a contract, with start and end dates.
 * The brand ID and customer have getters and setters; the dates and contract can be written
 * through this class but not read back.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.sql.Date;

public class ContractCustomerBrand extends PersistentObject {

	private long contractBrandID;
	private Customer customer;
	private Date startDateCustomerContract;
	private Date endDateCustomerContract;
	/**
	 * An object reference kept separately from contractBrandID; setting one does not change the
	 * other.
	 */
	private Contract contract;

	public ContractCustomerBrand(long id) {
		super(id);
	}

	public long getContractBrandID() {
		return contractBrandID;
	}

	public void setContractBrandID(long contractBrandID) {
		this.contractBrandID = contractBrandID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setStartDateCustomerContract(Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract;
	}

	public void setEndDateCustomerContract(Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
}
