package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.ScheduledProcesses;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSStringUtils;

/**
 * Runs the process of one plant process: the entry registered for its PROCESS_ID in
 * ScheduledProcesses, in a transaction of its own. The run never throws; a failure is kept as the
 * generated exception, and the plant process's status tells how it ended: 2 done, 3 failed or not
 * started, or what the process set itself (6: done with errors); a process that ends with a
 * warning (WarningException) keeps its status.
 */
public class TaskScheduledProcess implements Runnable {

	private final PlantProcess plantProcess;
	private final Session session;
	/**
	 * Non-null only while run is executing; read by killExecution on another thread.
	 */
	private volatile Thread executingThread;
	private volatile Exception generatedException;
	private boolean rescheduleProcess;

	/**
	 * session: the session to run in; null runs in one made for the plant process.
	 */
	public TaskScheduledProcess(PlantProcess plantProcess, Session session) {
		this.plantProcess = plantProcess;
		this.session = session;
	}

	@Override
	public void run() {
		// Reset so that a failure from an earlier run of this task is not reported again.
		generatedException = null;
		// Published before the process starts, so killExecution from another thread can reach it.
		executingThread = Thread.currentThread();
		try {
			ScheduledProcesses.ProcessEntry entry = ScheduledProcesses.getProcessEntry(plantProcess.getProcess().getID());
			if (entry == null) {
				throw new ServerArchipelException("No scheduled process is known for PROCESS_ID " + plantProcess.getProcess().getID()
						+ " (" + plantProcess.getProcess().getDescription() + ").");
			}
			// Status 1 marks the run as going. It becomes 2 below only when the process left it at
			// 1, so a status the process set itself (such as 6) stays.
			plantProcess.setStatus(1);
			Main.getBean(LoadBalancerMgr.class).executeProcess(entry, plantProcess);
			if (plantProcess.getStatus() == 1) {
				plantProcess.setStatus(2);
			}
		} catch (Exception e) {
			generatedException = e;
			// A warning keeps whatever status there is. Otherwise, only a run that is going (1) or
			// already marked done (2) turns to failed (3). A status the process set itself stays.
			if (!(e instanceof WarningException) && (plantProcess.getStatus() == 1 || plantProcess.getStatus() == 2)) {
				plantProcess.setStatus(3);
			}
		} finally {
			// Cleared on every path, so a later killExecution no longer interrupts this thread
			// once the run is over.
			executingThread = null;
			// The transaction is released even when the run failed.
			Transaction.release();
		}
	}

	/**
	 * Runs a processor: opens the plant process's log, and only when validateSettings agrees runs
	 * execute (otherwise the run counts as failed unless the processor set a status); the log is
	 * ended either way.
	 */
	public static void runProcessor(IScheduledProcessProcessor processor, PlantProcess plantProcess) throws ServerArchipelException {
		AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
		// -1 stands in for the job ID when the plant process has no log process job.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(),
				ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), absLogProcessJob != null ? absLogProcessJob.getID() : -1,
				ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()));
		try {
			if (processor.validateSettings(plantProcess, log)) {
				processor.execute(plantProcess, log);
			} else if (plantProcess.getStatus() == 1) {
				plantProcess.setStatus(3);
			}
		} finally {
			log.end();
		}
	}

	/**
	 * The failure of the last run, or null.
	 */
	public Exception getGeneratedException() {
		return generatedException;
	}

	/**
	 * Interrupts the running process.
	 */
	public void killExecution() {
		// Read once into a local, because run may clear the field between the null check and the
		// interrupt.
		Thread thread = executingThread;
		if (thread != null) {
			thread.interrupt();
		}
	}

	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
	}

	/**
	 * The session given to the task, else a new one for the plant process's system user.
	 */
	protected Session createSessionForProcessExecution() throws ServerArchipelException {
		if (session != null) {
			return session;
		}
		return Main.getBean(LoadBalancerMgr.class).createSessionForPlantProcess(plantProcess);
	}

	/**
	 * The process works for the first business unit of its plant.
	 */
	protected void setBusinessUnitForProcess(Session session) throws ServerArchipelException {
		// The business unit is reset only when it is missing or belongs to another plant.
		if (session.getCurrentBusinessUnit() == null || session.getCurrentBusinessUnit().getPlant() == null
				|| session.getCurrentBusinessUnit().getPlant().getID() != plantProcess.getPlant().getID()) {
			Main.getBean(LoadBalancerMgr.class).setBusinessUnitForPlantProcess(session, plantProcess);
		}
	}
}
