/*
 * Transfer object for a business unit with plain accessors; getGenericClass yields BusinessUnit
 * because the class extends PersistentResource<BusinessUnit> directly.
 */
package obvatia.rest.client.entities;

import obvatia.bl.plant.BusinessUnit;

/**
 * Business unit with its status bar color and the plant it belongs to.
 */
public class BusinessUnitResource extends PersistentResource<BusinessUnit> {

	private String code;
	private String description;
	private String color;
	/**
	 * Nested PlantResource, so the plant arrives with its own ID, audit columns and time zone.
	 */
	private PlantResource plant;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getColor() {
		return this.color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public PlantResource getPlant() {
		return this.plant;
	}

	public void setPlant(PlantResource plant) {
		this.plant = plant;
	}

}
