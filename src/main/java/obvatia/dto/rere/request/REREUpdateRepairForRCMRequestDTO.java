/*
 * Names one repair by ID and carries values for its price, charge, approval and remark, beside the
 * inherited session fields.
 */
package obvatia.dto.rere.request;

/**
 * The price of a repair, whether the customer is charged for it, and its approval.
 */
public class REREUpdateRepairForRCMRequestDTO extends REREBasicRequestDTO {

	/**
	 * A long that defaults to 0 until set.
	 */
	private long residentialRepairID;
	/**
	 * A double that defaults to 0.0, so a price never set cannot be told apart from a price of
	 * zero.
	 */
	private double price;
	private boolean charge;
	private boolean approved;
	/**
	 * null until set.
	 */
	private String remark;

	public long getResidentialRepairID() {
		return residentialRepairID;
	}

	public void setResidentialRepairID(long residentialRepairID) {
		this.residentialRepairID = residentialRepairID;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
