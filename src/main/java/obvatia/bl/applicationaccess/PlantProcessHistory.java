package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * One run of a plant process (table PLANTPROCESSHISTORY): when it started and ended, on which
 * server, and the status it ended with.
 */
public class PlantProcessHistory extends PersistentObject {
	private PlantProcess plantProcess;
	private Timestamp startTimestamp;
	/**
	 * Null until set; this class does not check that it comes after the start.
	 */
	private Timestamp endTimestamp;
	/**
	 * A plain int; its values are given no meaning here.
	 */
	private int status;
	private String appServer;
	/**
	 * Defaults to false.
	 */
	private boolean rescheduleProcess;

	public PlantProcessHistory() {
	}

	public PlantProcessHistory(long id) {
		super(id);
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAppServer() {
		return appServer;
	}

	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}

	/**
	 * Whether the plant process gets its next run when this one ends.
	 */
	public boolean isRescheduleProcess() {
		return rescheduleProcess;
	}

	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
	}
}
