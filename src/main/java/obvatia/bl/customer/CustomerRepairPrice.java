/*
 * Adds a customer, a repair type and a per-minute rate to the inherited GenericPrice state.
 * Nothing is computed here.
 */
package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * The price (fixed and per minute) a customer pays for a repair type.
 */
public class CustomerRepairPrice extends GenericPrice {

	private Customer customer;
	private RepairType repairType;
	/**
	 * A double stored as given; combining it with a number of minutes happens outside this class,
	 * and it is 0.0 when unset.
	 */
	private double pricePerMinute;

	public CustomerRepairPrice() {
	}

	public CustomerRepairPrice(long id) {
		super(id);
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

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}
}
