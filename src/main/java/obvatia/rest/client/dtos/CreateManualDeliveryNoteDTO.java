package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * Serializable request for a manual delivery note: customer, department, distribution point and
 * delivery point IDs, a delivery date as a long, and nested planned delivery info.
 */
public class CreateManualDeliveryNoteDTO implements Serializable {
	private long customerID;
	private long departmentID;
	private long distributionPointID;
	private long deliveryPointID;
	private long deliveryDate;
	/**
	 * Null until set, while the primitive fields default to 0, so a request without this object
	 * still carries zero IDs and a zero date.
	 */
	private PackingNoteDeliveryInfoDTO noteDeliveryInfo;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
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

	public PackingNoteDeliveryInfoDTO getNoteDeliveryInfo() {
		return noteDeliveryInfo;
	}

	public void setNoteDeliveryInfo(PackingNoteDeliveryInfoDTO noteDeliveryInfo) {
		this.noteDeliveryInfo = noteDeliveryInfo;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}
}
