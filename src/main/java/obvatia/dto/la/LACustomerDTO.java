/*
 * Holds a customer's ID, customer number and name as plain fields; the ID and the number are
 * separate longs, both 0 until set, and the name is null until set.
 */
package obvatia.dto.la;

/**
 * A customer the web user of the linen assistant works for.
 */
public class LACustomerDTO {

	private long customerID;
	private long customerNumber;
	private String customerName;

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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
