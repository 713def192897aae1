/*
 * Holds six coverage flags and one buy-out percentage for a single entry. Every member is a plain
 * getter or setter with no checks between fields, so callers read each flag and the percentage on
 * their own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The budget protection of a contract line (table PLPCBUDGETPROTECTION, ID = the product list
 * per customer): which charges it covers and the covered share of a merchandise buy-out.
 */
public class PLPCBudgetProtection extends PersistentObject {

	private boolean garmentMaintenance;
	private boolean garmentSetup;
	private boolean garmentLoss;
	private boolean garmentRepair;
	private boolean merchandiseBuyout;
	private boolean garmentEmblem;
	/**
	 * Stored exactly as given, with no range check and no link to merchandiseBuyout. The setter
	 * accepts negatives, zero or values above 100.
	 */
	private double MBYOPercentage;

	/**
	 * The key is left to whatever PersistentObject's no-argument constructor sets.
	 */
	public PLPCBudgetProtection() {
		super();
	}

	/**
	 * Passes the key straight to PersistentObject; nothing else is set, so every flag starts false
	 * and the percentage 0.
	 */
	public PLPCBudgetProtection(long id) {
		super(id);
	}

	public boolean isGarmentMaintenance() {
		return garmentMaintenance;
	}

	public void setGarmentMaintenance(boolean garmentMaintenance) {
		this.garmentMaintenance = garmentMaintenance;
	}

	public boolean isGarmentSetup() {
		return garmentSetup;
	}

	public void setGarmentSetup(boolean garmentSetup) {
		this.garmentSetup = garmentSetup;
	}

	public boolean isGarmentLoss() {
		return garmentLoss;
	}

	public void setGarmentLoss(boolean garmentLoss) {
		this.garmentLoss = garmentLoss;
	}

	public boolean isGarmentRepair() {
		return garmentRepair;
	}

	public void setGarmentRepair(boolean garmentRepair) {
		this.garmentRepair = garmentRepair;
	}

	public boolean isMerchandiseBuyout() {
		return merchandiseBuyout;
	}

	public void setMerchandiseBuyout(boolean merchandiseBuyout) {
		this.merchandiseBuyout = merchandiseBuyout;
	}

	public boolean isGarmentEmblem() {
		return garmentEmblem;
	}

	public void setGarmentEmblem(boolean garmentEmblem) {
		this.garmentEmblem = garmentEmblem;
	}

	public double getMBYOPercentage() {
		return MBYOPercentage;
	}

	public void setMBYOPercentage(double MBYOPercentage) {
		this.MBYOPercentage = MBYOPercentage;
	}
}
