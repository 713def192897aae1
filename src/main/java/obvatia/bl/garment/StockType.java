/*
 * Holds a stock type's code, a factory description and an active flag on top of
 * PersistentObjectDesc, through getters and setters that check nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class StockType extends PersistentObjectDesc {
	private String code;
	private String factoryDescription;
	/**
	 * False until setActive(true) is called, so a newly built StockType reads as inactive.
	 */
	private boolean active;

	public StockType() {
	}

	public StockType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
