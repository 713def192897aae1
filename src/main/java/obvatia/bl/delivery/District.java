package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * A district: the area the routes of the plants linked to it (DISTRICTPLANT) drive in.
 */
public class District extends PersistentObject {

	private String code;
	private String description;

	public District() {
	}

	/**
	 * Refers to the district with this ID; code and description stay null until set.
	 */
	public District(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
