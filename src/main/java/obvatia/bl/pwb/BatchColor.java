/*
 * A plain persistent bean for a batch colour; its setters store values as given, with no range,
 * null or format checks.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class BatchColor extends PersistentObject {
	/**
	 * A colour number kept apart from the persistent ID; it reads 0 until set.
	 */
	private int batchColorNumber;
	private String description;
	private boolean active;
	/**
	 * Held as a free string, and its form is not checked here.
	 */
	private String screenColor;
	/**
	 * Only stored here; nothing in this class checks that a colour is used once per week.
	 */
	private boolean uniquePerWeek;

	/**
	 * Leaves the ID as the superclass no-argument constructor sets it; use the ID form to build
	 * the object with a known ID.
	 */
	public BatchColor() {
	}

	public BatchColor(long id) {
		super(id);
	}

	public int getBatchColorNumber() {
		return batchColorNumber;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getScreenColor() {
		return screenColor;
	}

	public void setScreenColor(String screenColor) {
		this.screenColor = screenColor;
	}

	public boolean isUniquePerWeek() {
		return uniquePerWeek;
	}

	public void setUniquePerWeek(boolean uniquePerWeek) {
		this.uniquePerWeek = uniquePerWeek;
	}
}
