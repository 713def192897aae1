/*
 * A machine of a plant, with a code, a machine type, an active flag, a description and two child
 * lists: compartments and washing processes. The setters keep the list objects they are given and
 * the getters return those same objects, so a change made through a getter changes this machine.
 * Both lists are null until they are set. The back reference from each child to its machine is set
 * on the child, not by this class.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class Machine extends PersistentObject {

	private Plant plant;
	private String code;
	private MachineType machinetype;
	private boolean active;
	private String description;
	/**
	 * Null until setAllMachineCompartment is called. Callers that read it before then must handle
	 * null.
	 */
	private ArrayList<MachineCompartment> allMachineCompartment;
	/**
	 * Holds washing-process links, each naming its process by a plain ID.
	 */
	private ArrayList<MachineWashingProcess> allMachineWashingProcess;

	public Machine(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public MachineType getMachinetype() {
		return machinetype;
	}

	public void setMachinetype(MachineType machinetype) {
		this.machinetype = machinetype;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<MachineCompartment> getAllMachineCompartment() {
		return allMachineCompartment;
	}

	public ArrayList<MachineWashingProcess> getAllMachineWashingProcess() {
		return allMachineWashingProcess;
	}

	public void setAllMachineCompartment(ArrayList<MachineCompartment> allMachineCompartment) {
		this.allMachineCompartment = allMachineCompartment;
	}

	public void setAllMachineWashingProcess(ArrayList<MachineWashingProcess> allMachineWashingProcess) {
		this.allMachineWashingProcess = allMachineWashingProcess;
	}
}
