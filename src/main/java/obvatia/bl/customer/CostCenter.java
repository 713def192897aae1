/*
 * Persistent cost-center record: a back reference to its Customer plus code, description and
 * PONumber strings, each with a plain getter and setter. Only the ID constructor is declared, so
 * every instance is created with an ID handed to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CostCenter extends PersistentObject {

	private Customer customer;
	private String code;
	private String description;
	private String PONumber;

	public CostCenter(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPONumber() {
		return PONumber;
	}

	public void setPONumber(String poNumber) {
		this.PONumber = poNumber;
	}
}
