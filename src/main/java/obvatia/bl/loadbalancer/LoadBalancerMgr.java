package obvatia.bl.loadbalancer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.ScheduledProcesses;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDAbsLogProcessJob;
import obvatia.dal.applicationaccess.PDPlantProcess;
import obvatia.dal.applicationaccess.PDPlantProcessHistory;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.ILoadBalancerSlave;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The database side of the scheduled-process runner: which plant processes are due, their runs
 * (PLANTPROCESSHISTORY) and the status they end with. Each write commits on its own, so the state
 * of a run is visible while it runs and stays when the run's own work is rolled back.
 */
@Service
public class LoadBalancerMgr implements MethodObject {

	private PDPlantProcess pdPlantProcess;
	private PDPlantProcessHistory pdPlantProcessHistory;
	private PDAbsLogProcessJob pdAbsLogProcessJob;
	private PDSysUserProfile pdSysUserProfile;
	private PDLanguage pdLanguage;
	private PDPlant pdPlant;
	private PDBusinessUnit pdBusinessUnit;
	private AppServer appServer;

	/**
	 * Read in a transaction of its own, apart from any the caller has open. "Now" is the server's
	 * local clock time.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public List<PlantProcess> getDuePlantProcesses() throws ServerArchipelException {
		return pdPlantProcess.getDuePlantProcesses(Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Takes the plant process for this application server; false when another server has it.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public boolean claimPlantProcess(PlantProcess plantProcess, String appServerName) throws ServerArchipelException {
		// The caller must check the result: on false the plant process belongs to another server
		// and must not be run.
		return pdPlantProcess.claim(plantProcess, appServerName);
	}

	/**
	 * Frees the plant processes an earlier run of this application server left as running.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int releasePlantProcessesOfAppServer(String appServerName) throws ServerArchipelException {
		return pdPlantProcess.releaseProcessesOfAppServer(appServerName);
	}

	/**
	 * The session a plant process runs in: its system user (the lowest one when it has none) with
	 * the user's language, else the plant's.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public Session createSessionForPlantProcess(PlantProcess plantProcess) throws ServerArchipelException {
		SysUserProfile sysUser = null;
		// An ID of 0 or below means the plant process has no system user of its own.
		if (plantProcess.getSystemUserID() > 0) {
			sysUser = new SysUserProfile(plantProcess.getSystemUserID());
			pdSysUserProfile.loadInfo(sysUser);
		}
		// A user whose load gave no name counts as not found.
		if (sysUser == null || sysUser.getName() == null) {
			sysUser = pdSysUserProfile.getMinSystemUser();
		}
		// A fresh Plant is loaded by ID, so the fallback language comes from the stored plant.
		Plant plant = new Plant(plantProcess.getPlant().getID());
		pdPlant.loadInfo(plant);
		// When neither the user nor the plant has a language, the session's language is set to
		// null.
		Language language = sysUser.getLanguage() != null ? sysUser.getLanguage() : plant.getLanguage();
		if (language != null) {
			pdLanguage.load(language);
		}
		Session session = new Session(0, sysUser);
		session.updateCurrentLanguage(language);
		return session;
	}

	/**
	 * Sets the first business unit of the plant process's plant as the session's business unit.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public void setBusinessUnitForPlantProcess(Session session, PlantProcess plantProcess) throws ServerArchipelException {
		Plant plant = new Plant(plantProcess.getPlant().getID());
		pdPlant.loadInfo(plant);
		BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plant.getID());
		if (businessUnit == null) {
			throw new ServerArchipelException("Plant " + plant.getCode() + " has no business unit to run process "
					+ plantProcess.getProcess().getDescription() + ".");
		}
		// Attaches the loaded plant, so the business unit carries the plant's code and data.
		businessUnit.setPlant(plant);
		session.setBusinessUnit(businessUnit);
	}

	/**
	 * Starts a run: the plant process is running (status 1) since now, its process log job is
	 * created when its plant logs into the database (LOGDESTINATION 0 or 2), and the run is
	 * recorded.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public PlantProcessHistory createPlantProcessHistory(PlantProcess plantProcess, boolean rescheduleProcess) throws ServerArchipelException {
		// One timestamp serves as both the last run and the run's start, so the two always match.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		plantProcess.setLastRun(now);
		plantProcess.setStatus(1);

		// Any other log destination creates no log job and clears one left from an earlier run.
		int logDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());
		if (logDestination == 0 || logDestination == 2) {
			AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
			absLogProcessJob.setPlant(plantProcess.getPlant());
			// Destination 2 logs into the database and also into the file.
			absLogProcessJob.setWriteAlsoInFile(logDestination == 2);
			pdAbsLogProcessJob.create(absLogProcessJob);
			plantProcess.setAbsLogProcessJob(absLogProcessJob);
		} else {
			plantProcess.setAbsLogProcessJob(null);
		}

		PlantProcessHistory history = new PlantProcessHistory();
		history.setPlantProcess(plantProcess);
		history.setStartTimestamp(now);
		history.setStatus(1);
		// Takes the application server the claim recorded on the plant process.
		history.setAppServer(plantProcess.getProcessedByAppSrv());
		history.setRescheduleProcess(rescheduleProcess);
		pdPlantProcessHistory.create(history);

		// False keeps the next run as it is at start. It moves on only when the run ends, and only
		// if the run was scheduled.
		pdPlantProcess.updateRun(plantProcess, false);
		return history;
	}

	/**
	 * Ends a run with the status the plant process has now: the run gets its end, the plant
	 * process is free again and, when the run was scheduled, gets its next run.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updatePlantProcessHistory(PlantProcessHistory history) throws ServerArchipelException {
		// Nothing to end when no run was recorded.
		if (history == null) {
			return;
		}
		// Runs before any write, so whatever it throws leaves the run and the plant process as
		// they were.
		appServer.checkAppServerStopped();
		PlantProcess plantProcess = history.getPlantProcess();
		history.setEndTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		// The run takes the plant process's current status, so that status must be set before this
		// is called.
		history.setStatus(plantProcess.getStatus());
		pdPlantProcessHistory.store(history);

		// Cleared before the write, so the stored plant process can be claimed again.
		plantProcess.setProcessedByAppSrv(null);
		pdPlantProcess.updateRun(plantProcess, history.isRescheduleProcess());
	}

	/**
	 * Writes the plant process's status and frees it, keeping its next run. A failure goes to the
	 * balancer's log.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updatePlantProcess(PlantProcess plantProcess, ILoadBalancerSlave loadBalancerSlave) {
		try {
			plantProcess.setProcessedByAppSrv(null);
			pdPlantProcess.updateRun(plantProcess, false);
		} catch (ServerArchipelException e) {
			loadBalancerSlave.log(e);
		}
	}

	/**
	 * Frees a plant process whose run ended without its end being written (it failed before it
	 * started, or ended with a warning): a run still marked as running counts as failed, and the
	 * plant process gets its next run.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void releasePlantProcess(PlantProcess plantProcess) throws ServerArchipelException {
		// Only a status of 1 (running) becomes 3. Any other status the run set is kept.
		if (plantProcess.getStatus() == 1) {
			plantProcess.setStatus(3);
		}
		plantProcess.setProcessedByAppSrv(null);
		// True moves the next run on.
		pdPlantProcess.updateRun(plantProcess, true);
	}

	/**
	 * Runs the process of the plant process in a transaction of its own, committed when it
	 * returns and rolled back when it throws.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void executeProcess(ScheduledProcesses.ProcessEntry entry, PlantProcess plantProcess) throws Exception {
		entry.run(plantProcess);
	}
}
