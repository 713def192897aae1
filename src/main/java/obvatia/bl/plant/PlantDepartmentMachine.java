/*
 * Links a machine code to a plant department. The plant itself is only reached through the
 * department. The only constructor takes the ID, and the code and department are set through the
 * setters.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class PlantDepartmentMachine extends PersistentObject {

	private String code;
	private PlantDepartment plantDepartment;

	public PlantDepartmentMachine(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}
}
