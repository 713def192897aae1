/*
 * Two boolean switches for charges outside the Grm component: whether residual value is charged
 * and whether a loss charge is charged. Both start false and change only through their setters.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractComponentNonGrmCharges extends PersistentObject {

	private boolean chargeResidualValue;
	private boolean chargeLossCharge;

	public ContractComponentNonGrmCharges(long id) {
		super(id);
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}
}
