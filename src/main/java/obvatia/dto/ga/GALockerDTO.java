/*
 * Locker record with its own ID, the ID of its delivery point, the bank and locker labels as
 * strings, and a remark, all set through setters.
 */
package obvatia.dto.ga;

/**
 * A locker of a customer, for the garment assistant.
 */
public class GALockerDTO {

	private long lockerID;
	private long deliveryPointID;
	/**
	 * Bank and locker are strings, so their labels need not be numeric.
	 */
	private String bank;
	private String locker;
	private String remark;

	public long getLockerID() {
		return lockerID;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public long getDeliveryPointID() {
		return deliveryPointID;
	}

	public void setDeliveryPointID(long deliveryPointID) {
		this.deliveryPointID = deliveryPointID;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
