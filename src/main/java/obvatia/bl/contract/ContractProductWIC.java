/*
 * Holds WIC control settings for a contract product: a maximum inventory, a circulation inventory
 * percentage and a compliancy rule code. ContractProductAddBilling refers to one of these through
 * its contractProductWIC field.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractProductWIC extends PersistentObject {

	private int controlMaxInventory;
	private double controlCircInventoryPerc;
	/**
	 * An int code passed through unchanged; no range is enforced.
	 */
	private int compliancyRule;

	public ContractProductWIC(long id) {
		super(id);
	}

	public int getControlMaxInventory() {
		return controlMaxInventory;
	}

	public void setControlMaxInventory(int controlMaxInventory) {
		this.controlMaxInventory = controlMaxInventory;
	}

	public double getControlCircInventoryPerc() {
		return controlCircInventoryPerc;
	}

	public void setControlCircInventoryPerc(double controlCircInventoryPerc) {
		this.controlCircInventoryPerc = controlCircInventoryPerc;
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}
}
