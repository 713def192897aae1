/*
 * A department of a plant, with a code and a description. The only constructor takes the ID, which
 * is passed to PersistentObject, and the plant and text fields are set afterwards through the
 * setters.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantDepartment extends PersistentObject {

	private String code;
	private String description;
	private Plant plant;

	public PlantDepartment(long id) {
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

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
