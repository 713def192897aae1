/*
 * Pairs a customer number with a name as a persistent record. The no-arg and id constructors leave
 * both fields at 0 and null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerLink extends PersistentObject {

	private long customerNumber;
	private String name;

	public CustomerLink() {
		super();
	}

	public CustomerLink(long id) {
		super(id);
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
