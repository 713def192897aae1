package obvatia.bl.applicationaccess;

import obvatia.bl.plant.PlantDepartmentMachine;

import java.io.Serializable;

/**
 * Settings of a workstation kept beside it (WORKSTATIONEXTRAINFO): the plant department machine
 * the workstation serves.
 */
public class WorkstationExtraInfo implements Serializable {
	/**
	 * Kept at 1 so serialized copies stay readable after compatible field changes; raise it when a
	 * change breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Must itself be serializable when set, or serializing this object fails.
	 */
	private PlantDepartmentMachine plantDepartmentMachine;

	public PlantDepartmentMachine getPlantDepartmentMachine() {
		return plantDepartmentMachine;
	}

	public void setPlantDepartmentMachine(PlantDepartmentMachine plantDepartmentMachine) {
		this.plantDepartmentMachine = plantDepartmentMachine;
	}
}
