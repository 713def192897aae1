package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDAbsLog;
import obvatia.dal.applicationaccess.PDAbsLogProcessJob;
import obvatia.dal.applicationaccess.PDAbsLogProcessJobPart;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.springframework.stereotype.Service;

/**
 * Writes logs into the database: general server messages (ABSLOG) and the jobs and parts of the
 * process logs (ABSLOGPROCESSJOB, ABSLOGPROCESSJOBPART). Each write commits on its own, so a log
 * stays when the logged work is rolled back.
 */
@Service
public class LogProcessJob implements MethodObject {

	/**
	 * Marks every ABSLOG row written by this class as coming from the server.
	 */
	private static final String LOG_SOURCE_SERVER = "APPSERVER";

	private PDAbsLog pdAbsLog;
	private PDAbsLogProcessJob pdAbsLogProcessJob;
	private PDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Creates the job of a dialog or web service run for the current session's plant. The job also
	 * writes into files when the plant's LOGDESTINATION is 2 (database and file).
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation context) throws ServerArchipelException {
		AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
		absLogProcessJob.setPlant(getCurrentPlant());
		absLogProcessJob.setDialogCode(context.getDialogCode());
		absLogProcessJob.setWebServiceLogID(context.getWebServiceLogID());
		// Any LOGDESTINATION value other than 2 leaves file writing off.
		absLogProcessJob.setWriteAlsoInFile(systemSettingsAndModulesMgr.getIntSettingValue(getCurrentPlant(), "LOGDESTINATION") == 2);
		pdAbsLogProcessJob.create(absLogProcessJob);
		// Returns the object that was passed to create, so whatever create filled in is visible to
		// the caller.
		return absLogProcessJob;
	}

	/**
	 * Creates the part of a job that holds the messages of one log and returns its ID.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public long createAbsLogProcessJobPart(long absLogProcessJobID, String logName) throws ServerArchipelException {
		AbsLogProcessJobPart part = new AbsLogProcessJobPart();
		// Only the job's ID is set on this reference object; the job is not loaded here.
		part.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobID));
		part.setLogName(logName);
		pdAbsLogProcessJobPart.create(part);
		// Relies on create having filled in the ID of the part.
		return part.getID();
	}

	/**
	 * Stores the messages logged so far into the part.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void storeAbsLogProcessJobPartText(long absLogProcessJobPartID, String logText) throws ServerArchipelException {
		// Each call writes the whole text it is given, so pass everything logged so far. The text
		// is bound as a CLOB because it grows with every message.
		pdAbsLogProcessJobPart.updateColumn("ABSLOGPROCESSJOBPART", "LOGTEXT", absLogProcessJobPartID, logText, java.sql.Types.CLOB);
	}

	/**
	 * Writes a server message into ABSLOG, for the plant of the current session when there is one.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void writeGeneralLogMessage(int priority, String message, Throwable thr) throws ServerArchipelException {
		AbsLog absLog = new AbsLog();
		absLog.setLogSource(LOG_SOURCE_SERVER);
		Session session = ServerSessionMgr.getCurrentSession();
		// Without a session, or without a current business unit, the message is stored with no
		// plant.
		BusinessUnit businessUnit = session != null ? session.getCurrentBusinessUnit() : null;
		absLog.setPlant(businessUnit != null ? businessUnit.getPlant() : null);
		absLog.setPriority(priority);
		absLog.setMessage(message);
		pdAbsLog.create(absLog);
	}
}
