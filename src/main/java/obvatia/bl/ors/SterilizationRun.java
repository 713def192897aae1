/*
 * A persistent sterilization run with a charge number and an int treatment type;
 * OrLabelsPerWorkstation and UniqueItemsPerSterilizationRun refer to it.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class SterilizationRun extends PersistentObject {
	private String chargeNumber;
	/**
	 * A bare int whose values are not checked here.
	 */
	private int treatmentType;

	public SterilizationRun() {
	}

	public SterilizationRun(long id) {
		super(id);
	}

	public String getChargeNumber() {
		return chargeNumber;
	}

	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public int getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(int treatmentType) {
		this.treatmentType = treatmentType;
	}
}
