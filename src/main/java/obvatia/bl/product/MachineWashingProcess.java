package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class MachineWashingProcess extends PersistentObject implements IPOChild {

	private char dbFlag;
	private Machine machine;
	private long washingProcessID;

	public MachineWashingProcess(long id) {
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

	public long getWashingProcessID() {
		return washingProcessID;
	}

	public void setWashingProcessID(long washingProcessID) {
		this.washingProcessID = washingProcessID;
	}
}
