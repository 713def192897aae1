package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The tax area of an address (ADDRESSTAXAREAID, keyed by the address): the tax service's area ID
 * and whether it was set by hand.
 */
public class AddressTaxArea extends PersistentObject {
	/**
	 * The tax service's area ID, held as a String rather than a numeric ID.
	 */
	private String taxAreaID;
	private boolean manuallySet;

	/**
	 * Leaves the ID to PersistentObject's no-argument constructor.
	 */
	public AddressTaxArea() {
	}

	public AddressTaxArea(long id) {
		super(id);
	}

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}

	public boolean isManuallySet() {
		return manuallySet;
	}

	public void setManuallySet(boolean manuallySet) {
		this.manuallySet = manuallySet;
	}
}
