/*
 * Carries the batch, business unit and workstation IDs as longs and turns them into a
 * MultiReadScanBatch.
 */
package obvatia.dto.uhfconcentrator;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.MultiReadScanBatch;

import java.io.Serializable;

/**
 * A multi-read scan batch as a concentrator creates or deletes it.
 */
public class MultiReadScanBatchDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private long businessUnitID;
	private long workstationID;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	/**
	 * The batch to create: business unit and workstation when given (above 0).
	 */
	public MultiReadScanBatch convertToMultiReadScanBatch() {
		// The id goes to the constructor as is, including 0 when it was never set.
		MultiReadScanBatch batch = new MultiReadScanBatch(id);
		// Only a positive ID yields a BusinessUnit built from the ID alone; 0, the default when
		// unset, or a negative value leaves none. For example, 7 gives new BusinessUnit(7) and 0
		// gives null.
		batch.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
		// The same rule as for the business unit: only a workstation ID above 0 yields a
		// Workstation.
		batch.setWorkstation(workstationID > 0 ? new Workstation(workstationID) : null);
		return batch;
	}
}
