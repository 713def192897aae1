package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class MachineCompartment extends PersistentObject implements IPOChild {

	private char dbFlag;
	private Machine machine;

	public MachineCompartment(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public Machine getMachine() {
		return machine;
	}
}
