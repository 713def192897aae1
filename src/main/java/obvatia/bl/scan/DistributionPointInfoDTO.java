package obvatia.bl.scan;

/**
 * The few keys of a distribution point a scan needs: its customer and delivery point.
 */
public class DistributionPointInfoDTO {

	/**
	 * These are keys only, and all are 0 until set. No constructor takes them, so each one needs
	 * its setter.
	 */
	private long distributionPointID;
	private long customerID;
	private long deliveryPointID;

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}
}
