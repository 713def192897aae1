/*
 * Transfer object for a plant department with only a description besides the inherited ID and
 * audit columns.
 */
package obvatia.rest.client.entities;

import obvatia.bl.plant.PlantDepartment;

/**
 * Plant department; only its description is carried.
 */
public class PlantDepartmentResource extends PersistentResource<PlantDepartment> {

	private String description;

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
