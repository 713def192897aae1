package obvatia.bl.scan;

/**
 * Pool items scanned out by a multi-read for an outscan sort batch: the distribution point, its
 * department and the delivery date.
 */
public class PoolOutScanInfoForOutscanSortBatch {
	private DistributionPointInfoDTO distributionPointInfo;
	/**
	 * 0 until set.
	 */
	private long departmentID;
	/**
	 * Held as a long, not as a date, and 0 until set.
	 */
	private long deliveryDate;

	public DistributionPointInfoDTO getDistributionPointInfo() {
		return distributionPointInfo;
	}

	public void setDistributionPointInfo(DistributionPointInfoDTO distributionPointInfo) {
		this.distributionPointInfo = distributionPointInfo;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
