/*
 * Plain holder with one getter and one setter per field and no checks, so values stay 0 or null
 * until set.
 */
package obvatia.dto.rere.reponse;

/**
 * A customer with completed repairs to approve for charging.
 */
public class RERECustomerDTO {

	/**
	 * customerID and customerNumber are separate longs, both 0 until set, and nothing here keeps
	 * them in step.
	 */
	private long customerID;
	private long customerNumber;
	private String name;
	/**
	 * An int that defaults to 0 and takes any value through its setter, negatives included.
	 */
	private int repairsToApprove;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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

	public int getRepairsToApprove() {
		return repairsToApprove;
	}

	public void setRepairsToApprove(int repairsToApprove) {
		this.repairsToApprove = repairsToApprove;
	}
}
