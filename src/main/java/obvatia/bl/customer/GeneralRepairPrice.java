package obvatia.bl.customer;

import obvatia.bl.scan.RepairType;

/**
 * The price of a repair type (fixed and per minute) in a general price list from a start date.
 */
public class GeneralRepairPrice extends GenericPrice {

	private RepairType repairType;
	/**
	 * The per-minute part of the price; the fixed part is the inherited price. Both are doubles,
	 * so amounts carry binary rounding.
	 */
	private double pricePerMinute;

	public GeneralRepairPrice() {
	}

	public GeneralRepairPrice(long id) {
		super(id);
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
