package obvatia.bl.customer;

import obvatia.bl.billing.SpecialCharge;

/**
 * The price of a special charge in a general price list.
 */
public class GeneralSpecialChargePrice extends GenericPrice {

	/**
	 * The charge being priced. The amount itself is the inherited price, which is 0 until set.
	 */
	private SpecialCharge specialCharge;

	public GeneralSpecialChargePrice() {
	}

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
