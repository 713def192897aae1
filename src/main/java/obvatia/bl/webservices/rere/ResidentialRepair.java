/*
 * Mutable persistent bean for one repair of a residential item; its ID comes from the
 * PersistentObject constructor, and RepairRegistrationService treats a positive ID as an already
 * stored repair.
 */
package obvatia.bl.webservices.rere;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.RepairType;

import java.sql.Date;

/**
 * A repair of a residential item (a unique item of a residential customer). Once completed it is
 * priced in the residential charges monitor, which decides whether the customer is charged and
 * approves it.
 */
public class ResidentialRepair extends PersistentObject {

	private long uniqueItemID;
	/**
	 * Set only on new repairs, to the customer the residential check returned.
	 */
	private Customer customer;
	private RepairType repairType;
	private int quantity;
	private boolean completed;
	/**
	 * May stay null on a repair that is not completed.
	 */
	private Date repairDate;
	/**
	 * Written only by the charges monitor, which rejects negative values.
	 */
	private double price;
	/**
	 * Defaults to false on a fresh object; the service sets it to true for new repairs.
	 */
	private boolean charge;
	/**
	 * Once true, the scan station can no longer change the repair.
	 */
	private boolean approved;
	private String remark;

	public ResidentialRepair() {
	}

	public ResidentialRepair(long id) {
		super(id);
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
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
