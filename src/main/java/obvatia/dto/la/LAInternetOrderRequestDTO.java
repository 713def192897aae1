package obvatia.dto.la;

/**
 * Asks for what is ordered for a distribution point of the customer for a delivery date
 * (yyyyMMdd).
 */
public class LAInternetOrderRequestDTO {

	private long customerID;
	private long distributionPointID;
	/**
	 * Digits read as yyyyMMdd, so later dates compare greater as plain numbers. It reads 0 when
	 * never set.
	 */
	private long deliveryDate;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
