/*
 * Holds general customer options on a persistent record built only with an id. There are four
 * charge flags: non-garment residual value, non-garment loss, and CircInv increase and decrease.
 * There is also a residual value scheme reference and a global location number. The accessors only
 * store and return values; nothing is validated or derived.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerGeneral extends PersistentObject {

	private boolean nonGarmentChargeResidualValue;
	private boolean nonGarmentChargeLossCharge;
	/**
	 * The increase and decrease flags are independent, so either direction, both or neither can be
	 * set.
	 */
	private boolean chargeIncreaseOfCircInv;
	private boolean chargeDecreaseOfCircInv;
	/**
	 * Null until set, so readers must check it before use.
	 */
	private ResidualValueScheme residualValueScheme;
	/**
	 * Stored as text, so leading zeros survive and no numeric range applies.
	 */
	private String globalLocationNumber;

	public CustomerGeneral(long id) {
		super(id);
	}

	public boolean isNonGarmentChargeResidualValue() {
		return nonGarmentChargeResidualValue;
	}

	public void setNonGarmentChargeResidualValue(boolean nonGarmentChargeResidualValue) {
		this.nonGarmentChargeResidualValue = nonGarmentChargeResidualValue;
	}

	public boolean isNonGarmentChargeLossCharge() {
		return nonGarmentChargeLossCharge;
	}

	public void setNonGarmentChargeLossCharge(boolean nonGarmentChargeLossCharge) {
		this.nonGarmentChargeLossCharge = nonGarmentChargeLossCharge;
	}

	public boolean isChargeIncreaseOfCircInv() {
		return chargeIncreaseOfCircInv;
	}

	public void setChargeIncreaseOfCircInv(boolean chargeIncreaseOfCircInv) {
		this.chargeIncreaseOfCircInv = chargeIncreaseOfCircInv;
	}

	public boolean isChargeDecreaseOfCircInv() {
		return chargeDecreaseOfCircInv;
	}

	public void setChargeDecreaseOfCircInv(boolean chargeDecreaseOfCircInv) {
		this.chargeDecreaseOfCircInv = chargeDecreaseOfCircInv;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public String getGlobalLocationNumber() {
		return globalLocationNumber;
	}

	public void setGlobalLocationNumber(String globalLocationNumber) {
		this.globalLocationNumber = globalLocationNumber;
	}
}
