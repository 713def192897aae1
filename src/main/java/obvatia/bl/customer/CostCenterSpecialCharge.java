/*
 * Persistent link that ties a SpecialCharge to a cost center and to a customer, each held as its
 * own reference with a plain getter and setter. It also fulfils IPOChild by reporting a stored
 * flag character through getDbFlag.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;

/**
 * A special charge that is charged to a cost center of a customer.
 */
public class CostCenterSpecialCharge extends PersistentObject implements IPOChild {

	private char dbFlag;
	private CostCenter costCenter;
	/**
	 * A CostCenter carries its own customer too; this reference is set independently and nothing
	 * here checks that the two agree.
	 */
	private Customer customer;
	private SpecialCharge specialCharge;

	public CostCenterSpecialCharge(long id) {
		super(id);
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setSpecialCharge(SpecialCharge specialCharge) {
		this.specialCharge = specialCharge;
	}
}
