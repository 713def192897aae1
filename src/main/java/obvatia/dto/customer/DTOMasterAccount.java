package obvatia.dto.customer;

import java.io.Serializable;

/**
 * The master account of a customer as a customer list shows it: its customer ID and number.
 */
public class DTOMasterAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long number;
	private long customerID;
	private long customerNumber;

	/**
	 * Four longs in a row. The order is id, number, customerID, customerNumber, and a swap
	 * compiles unnoticed.
	 */
	public DTOMasterAccount(long id, long number, long customerID, long customerNumber) {
		this.id = id;
		this.number = number;
		this.customerID = customerID;
		this.customerNumber = customerNumber;
	}

	public long getID() {
		return id;
	}

	public long getNumber() {
		return number;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}
}
