package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * One log of a process log job (table ABSLOGPROCESSJOBPART): the messages of one log file, when
 * process logs go to the database.
 */
public class AbsLogProcessJobPart extends PersistentObject {
	private AbsLogProcessJob absLogProcessJob;
	/**
	 * The name of the log file whose messages this part holds.
	 */
	private String logName;
	/**
	 * All messages of that log file as one text.
	 */
	private String logText;

	public AbsLogProcessJobPart() {
	}

	public AbsLogProcessJobPart(long id) {
		super(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogText() {
		return logText;
	}

	public void setLogText(String logText) {
		this.logText = logText;
	}
}
