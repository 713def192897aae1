/*
 * Holds one repair as flat fields: the repair and item IDs, the item code, the repair type by ID,
 * code and description, the quantity, state flags, date, price and remark. Each field has a plain
 * getter and setter with no checks, so nothing here keeps the fields consistent with one another;
 * for example, approved can be true while completed is false.
 */
package obvatia.dto.rere.reponse;

import java.sql.Date;

/**
 * A repair of a residential item.
 */
public class REREResidentialRepairDTO {

	/**
	 * A long that defaults to 0 until set.
	 */
	private long residentialRepairID;
	private long uniqueItemID;
	private String idCode;
	/**
	 * The repair type is held by ID and also by code and description; setting one of these does
	 * not update the others.
	 */
	private long repairTypeID;
	private String repairTypeCode;
	private String repairTypeDescription;
	private int quantity;
	private boolean completed;
	/**
	 * java.sql.Date, null until set.
	 */
	private Date repairDate;
	/**
	 * A double, so sums carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double price;
	/**
	 * A separate boolean from approved, so all four combinations of the two can be stored.
	 */
	private boolean charge;
	private boolean approved;
	private String remark;

	public long getResidentialRepairID() {
		return residentialRepairID;
	}

	public void setResidentialRepairID(long residentialRepairID) {
		this.residentialRepairID = residentialRepairID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getRepairTypeID() {
		return repairTypeID;
	}

	public void setRepairTypeID(long repairTypeID) {
		this.repairTypeID = repairTypeID;
	}

	public String getRepairTypeCode() {
		return repairTypeCode;
	}

	public void setRepairTypeCode(String repairTypeCode) {
		this.repairTypeCode = repairTypeCode;
	}

	public String getRepairTypeDescription() {
		return repairTypeDescription;
	}

	public void setRepairTypeDescription(String repairTypeDescription) {
		this.repairTypeDescription = repairTypeDescription;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Date getRepairDate() {
		return repairDate;
	}

	public void setRepairDate(Date repairDate) {
		this.repairDate = repairDate;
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
