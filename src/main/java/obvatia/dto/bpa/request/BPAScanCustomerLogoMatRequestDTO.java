package obvatia.dto.bpa.request;

/**
 * A customer's logo mat scanned to pack it for a route control, or (updateCustomerLogoMatRecords)
 * to record it as the logo mat of the customer with the number given.
 */
public class BPAScanCustomerLogoMatRequestDTO {

	private long routeControlID;
	/**
	 * A mat that is not a logo mat gives BPA004.
	 */
	private String idCode;
	/**
	 * This is the number the customer is known by, not its ID, and an unknown one gives BPA005.
	 */
	private long customerNumber;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}
}
