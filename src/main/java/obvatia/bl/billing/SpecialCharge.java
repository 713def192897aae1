/*
 * Describes a special charge by its code, its description, a flag that picks a fixed amount over a
 * percentage, and a frequency held as an int, with the persistence base taken from
 * PersistentObjectDesc.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * A special charge (table SPECIALCHARGE): a fixed amount or a percentage, charged at a frequency.
 */
public class SpecialCharge extends PersistentObjectDesc {

	private String code;
	private boolean fixedAmount;
	/**
	 * Stored as an int code; no accessor checks its range.
	 */
	private int frequency;
	private String description;

	public SpecialCharge() {
		super();
	}

	public SpecialCharge(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFixedAmount() {
		return fixedAmount;
	}

	public void setFixedAmount(boolean fixedAmount) {
		this.fixedAmount = fixedAmount;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
