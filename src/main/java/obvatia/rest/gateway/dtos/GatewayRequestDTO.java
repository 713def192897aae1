package obvatia.rest.gateway.dtos;

/**
 * Base of the gateway request bodies; the customer number is logged with the call.
 */
public class GatewayRequestDTO {

	/**
	 * Primitive long, so an instance whose number was never set reads 0, never null.
	 */
	private long customerNumber;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}
}
