/*
 * A persistent business unit with a code, a description, its plant and a status bar color held as
 * a String.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class BusinessUnit extends PersistentObject {
	private String code;
	private String description;
	private Plant plant;
	private String statusBarColor;

	public BusinessUnit() {
	}

	public BusinessUnit(long id) {
		super(id);
	}

	/**
	 * Sets only the id and the code; the description, plant and color stay null.
	 */
	public BusinessUnit(long id, String code) {
		super(id);
		this.code = code;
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

	public Plant getPlant() {
		return plant;
	}

	/**
	 * LoadBalancerMgr sets the plant it has just loaded here before it puts the business unit into
	 * a session.
	 */
	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getStatusBarColor() {
		return statusBarColor;
	}

	public void setStatusBarColor(String statusBarColor) {
		this.statusBarColor = statusBarColor;
	}
}
