package obvatia.bl.customer;

/**
 * A delivery scheme as a customer has it (CUSTOMERDELIVERYSCHEME): the scheme with the customer,
 * the delivery day and whether the customer's scheme is active.
 */
public class CustomerDeliveryScheme extends DeliveryScheme {
	/**
	 * Held as an id rather than a Customer reference; 0 until set.
	 */
	private long customerID;
	private Day day;
	/**
	 * False until set, so a new instance counts as inactive.
	 */
	private boolean active;

	public CustomerDeliveryScheme() {
	}

	public CustomerDeliveryScheme(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
