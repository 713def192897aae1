package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A production batch job (status 3 closed); the session's current one takes the batch-job contents
 * scanned. useAtWorkstation: the workstation it is in use at.
 */
public class BatchJob extends PersistentObject {
	private long batchNumber;
	/**
	 * Status 3 means closed. A new object starts at 0.
	 */
	private int status;
	/**
	 * Kept as a string, not as a Workstation reference.
	 */
	private String useAtWorkstation;

	public BatchJob() {
	}

	public BatchJob(long id) {
		super(id);
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUseAtWorkstation() {
		return useAtWorkstation;
	}

	public void setUseAtWorkstation(String useAtWorkstation) {
		this.useAtWorkstation = useAtWorkstation;
	}
}
