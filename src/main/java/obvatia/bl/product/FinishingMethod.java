/*
 * Finishing method with a code, an integer price factor, and active and defActive flags. It can be
 * built empty or with an ID. Unlike the other fields, the description is not kept in a field of
 * its own: setDescription passes it to the inherited addDescription.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class FinishingMethod extends PersistentObjectDesc {

	private String code;
	private int priceFactor;
	private boolean active;
	private boolean defActive;

	public FinishingMethod() {
		super();
	}

	public FinishingMethod(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public void setDefActive(boolean defActive) {
		this.defActive = defActive;
	}

	/**
	 * Sets the description text without a language (as read with a list's join).
	 */
	public void setDescription(String description) {
		// Wrapped with the flag 'X' and a null language, then handed to the inherited description
		// store.
		addDescription(new DescriptionObject('X', null, description));
	}
}
