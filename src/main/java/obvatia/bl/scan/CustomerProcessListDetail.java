package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A line of a customer process list: a batch-job content on it.
 */
public class CustomerProcessListDetail extends PersistentObject {
	/**
	 * A link to the owning list. The list keeps no collection of its details.
	 */
	private CustomerProcessList customerProcessList;

	public CustomerProcessListDetail() {
	}

	public CustomerProcessListDetail(long id) {
		super(id);
	}

	public CustomerProcessList getCustomerProcessList() {
		return customerProcessList;
	}

	public void setCustomerProcessList(CustomerProcessList customerProcessList) {
		this.customerProcessList = customerProcessList;
	}
}
