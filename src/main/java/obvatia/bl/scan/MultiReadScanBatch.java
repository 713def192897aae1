/*
 * A persistent header of a multi-read scan batch, tied to a business unit and a workstation;
 * MultiReadScanBatchContents rows point back to it.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

public class MultiReadScanBatch extends PersistentObject {
	/**
	 * Both references stay null until set; no constructor takes them.
	 */
	private BusinessUnit businessUnit;
	private Workstation workstation;

	public MultiReadScanBatch() {
	}

	public MultiReadScanBatch(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
