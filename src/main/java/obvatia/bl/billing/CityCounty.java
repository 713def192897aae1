/*
 * Read-only after construction: the only constructor takes just the ID and there are no setters,
 * so the other three fields start null.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class CityCounty extends PersistentObject {

	private String taxAuthorityCode;
	private String name;
	private TurnoverGroup turnoverGroup;

	public CityCounty(long id) {
		super(id);
	}

	public String getTaxAuthorityCode() {
		return taxAuthorityCode;
	}

	public String getName() {
		return name;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}
}
