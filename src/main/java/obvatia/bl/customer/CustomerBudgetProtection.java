/*
 * Keeps three independent boolean flags (setup, emblem and maintenance) on a persistent record.
 * The only constructor takes an id, so an instance always starts with one.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerBudgetProtection extends PersistentObject {

	/**
	 * All three flags default to false until set.
	 */
	private boolean garmentSetup;
	private boolean garmentEmblem;
	private boolean garmentMaintenance;

	public CustomerBudgetProtection(long id) {
		super(id);
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public void setGarmentEmblem(boolean garmentEmblem) {
		this.garmentEmblem = garmentEmblem;
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}
}
