/*
 * Carries four extra settings for one keyed entry, each a plain field behind a getter and setter,
 * with no logic or validation.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class PLPCExtraInfo extends PersistentObject {

	private boolean galaxieIncInLossPoolWs;
	private int specificBulkPackingType;
	private int controlMaxInventory;
	/**
	 * A double with no range check; nothing in this class ties it to controlMaxInventory.
	 */
	private double controlCircInventoryPerc;

	/**
	 * This is the only constructor, so an instance cannot be made without its key.
	 */
	public PLPCExtraInfo(long id) {
		super(id);
	}

	public boolean isGalaxieIncInLossPoolWs() {
		return galaxieIncInLossPoolWs;
	}

	public void setGalaxieIncInLossPoolWs(boolean galaxieIncInLossPoolWs) {
		this.galaxieIncInLossPoolWs = galaxieIncInLossPoolWs;
	}

	public int getSpecificBulkPackingType() {
		return specificBulkPackingType;
	}

	public void setSpecificBulkPackingType(int specificBulkPackingType) {
		this.specificBulkPackingType = specificBulkPackingType;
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
}
