/*
 * Adds one back-reference to a WearerEmployment on top of GenericPrice; it is null until set.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.GenericPrice;

/**
 * The rent price of a wearer employment.
 */
public class WearerEmpPrice extends GenericPrice {

	/**
	 * Setting this does not add the price to any list on the employment.
	 */
	private WearerEmployment wearerEmployment;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}
}
