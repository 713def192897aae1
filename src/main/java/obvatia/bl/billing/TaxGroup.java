package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * A tax group (table TAXGROUP) that invoice lines and turnover groups are taxed under.
 */
public class TaxGroup extends PersistentObjectDesc {

	private String code;
	/**
	 * False for a new group until setActive(true) is called. A group loaded without this flag
	 * reads as inactive.
	 */
	private boolean active;

	public TaxGroup() {
		super();
	}

	public TaxGroup(long id) {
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
}
