/*
 * Read-only holder of a state's code and turnover group, built from an ID; it has no setters.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class States extends PersistentObject {

	private String code;
	private TurnoverGroup turnoverGroup;

	public States(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}
}
