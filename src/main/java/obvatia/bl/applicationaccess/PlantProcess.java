/*
 * Persistent scheduled process of a plant, exposed through IPlantProcess. It carries its last run,
 * status, the application server processing it and its log job. smallInfo and toString turn it
 * into short text for log lines.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

import java.sql.Timestamp;

/**
 * A scheduled process set up for a plant (table PLANTPROCESS), as the process runner hands it to the job.
 */
public class PlantProcess extends PersistentObject implements IPlantProcess {

	private Plant plant;
	private ProcessDefinition process;
	/**
	 * Null until set; toString then prints it as "lastRun=null".
	 */
	private Timestamp lastRun;
	private int status;
	/**
	 * When null, toString leaves out the appSrv part entirely.
	 */
	private String processedByAppSrv;
	/**
	 * Only a reference to the log job; nothing here creates or writes it.
	 */
	private AbsLogProcessJob absLogProcessJob;

	public PlantProcess() {
		super();
	}

	public PlantProcess(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public ProcessDefinition getProcess() {
		return process;
	}

	public void setProcess(ProcessDefinition process) {
		this.process = process;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(String processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	/**
	 * Short text naming the plant process for log lines: ID, process and plant.
	 */
	public String smallInfo() {
		// Skips a missing process or plant instead of printing null. With ID 7, process 3
		// described "Invoicing" and plant code "P1", it gives "[7] 3 Invoicing / P1". With neither
		// process nor plant it gives "[7] ". A process with a null description prints "3 null".
		return "[" + getID() + "] " + (process != null ? process.getID() + " " + process.getDescription() : "")
				+ (plant != null ? " / " + plant.getCode() : "");
	}

	@Override
	public String toString() {
		// Extends smallInfo with status, lastRun and the inherited getSystemUserID. The appSrv
		// part is added only when processedByAppSrv is not null.
		return smallInfo() + " status=" + status + " lastRun=" + lastRun + " user=" + getSystemUserID()
				+ (processedByAppSrv != null ? " appSrv=" + processedByAppSrv : "");
	}
}
