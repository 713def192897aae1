/*
 * A mobile device with a code and description that belongs to both a plant and a business unit;
 * plain state with no logic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

public class MobileDevice extends PersistentObject {
	private String code;
	private String description;
	private Plant plant;
	/**
	 * Set independently of plant; nothing in this class checks that the two fit together.
	 */
	private BusinessUnit businessUnit;

	public MobileDevice() {
	}

	public MobileDevice(long id) {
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

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
