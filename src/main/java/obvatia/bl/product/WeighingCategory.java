/*
 * A stored weighing category with a code, an active switch and a turnover group, plus the
 * descriptions its superclass keeps.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TurnoverGroup;

public class WeighingCategory extends PersistentObjectDesc {

	private String code;
	/**
	 * A primitive boolean, so a newly built category reads as inactive until setActive(true) is
	 * called.
	 */
	private boolean active;
	/**
	 * Null until set, so callers reading the turnover group must allow for a category without one.
	 */
	private TurnoverGroup turnoverGroup;

	public WeighingCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/**
	 * Sets the description text without a language (as read with a list's join).
	 */
	public void setDescription(String description) {
		// Wraps the text in a DescriptionObject with the fixed code 'X' and a null second argument
		// and hands it to addDescription, so callers pass only the text.
		addDescription(new DescriptionObject('X', null, description));
	}
}
