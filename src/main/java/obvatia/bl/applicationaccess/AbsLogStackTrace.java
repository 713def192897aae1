package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * The stack trace of a server log message (table ABSLOGSTACKTRACE); its ID is the ABSLOG_ID.
 */
public class AbsLogStackTrace extends PersistentObject {
	private String stackTrace;

	public AbsLogStackTrace() {
	}

	/**
	 * Takes the ABSLOG_ID, because a stack trace shares the ID of its log message.
	 */
	public AbsLogStackTrace(long absLogID) {
		super(absLogID);
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
}
