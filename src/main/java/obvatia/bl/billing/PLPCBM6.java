/*
 * Holds the billing method 6 values of a contract line (weekly usage with a changed flag, an
 * optional inventory maintenance percentage, a message and a list named plpcBM6DelDays) as simple
 * properties.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing method 6 data of a contract line (table PLPCBM6); the ID is the contract line's.
 */
public class PLPCBM6 extends PersistentObject {

	private int weeklyUsage;
	private boolean changedWeeklyUsage;
	/**
	 * A boxed Double, so it can be null when no percentage is set, unlike the primitive fields,
	 * which default to 0 or false.
	 */
	private Double inventoryMaintPerc;
	private String messageQMG;
	/**
	 * Starts as an empty list, so the getter gives a non-null list until setPlpcBM6DelDays
	 * replaces the reference, which it may do with null.
	 */
	private List<Object> plpcBM6DelDays = new ArrayList<>();

	public PLPCBM6() {
		super();
	}

	public PLPCBM6(long id) {
		super(id);
	}

	public int getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(int weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public boolean isChangedWeeklyUsage() {
		return changedWeeklyUsage;
	}

	public void setChangedWeeklyUsage(boolean changedWeeklyUsage) {
		this.changedWeeklyUsage = changedWeeklyUsage;
	}

	public Double getInventoryMaintPerc() {
		return inventoryMaintPerc;
	}

	public void setInventoryMaintPerc(Double inventoryMaintPerc) {
		this.inventoryMaintPerc = inventoryMaintPerc;
	}

	public String getMessageQMG() {
		return messageQMG;
	}

	public void setMessageQMG(String messageQMG) {
		this.messageQMG = messageQMG;
	}

	public List<Object> getPlpcBM6DelDays() {
		return plpcBM6DelDays;
	}

	public void setPlpcBM6DelDays(List<Object> plpcBM6DelDays) {
		this.plpcBM6DelDays = plpcBM6DelDays;
	}
}
