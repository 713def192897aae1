/*
 * A wearer's locker at a customer, named by its bank and locker strings, placed at a delivery
 * point, with a remark and an active flag; plain state with no logic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

/**
 * A locker at a customer (in a bank, at a delivery point) where a wearer's garments are delivered.
 */
public class Locker extends PersistentObject {

	private Customer customer;
	private DeliveryPoint deliveryPoint;
	/**
	 * Bank and locker are both free strings, so a locker is identified by the pair, for example
	 * bank "B" with locker "12".
	 */
	private String bank;
	private String locker;
	private String remark;
	/**
	 * A primitive boolean, so a newly built locker counts as inactive until setActive(true) is
	 * called.
	 */
	private boolean active;

	public Locker() {
	}

	public Locker(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
