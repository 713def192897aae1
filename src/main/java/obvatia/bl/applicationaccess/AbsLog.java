/*
 * Plain holder for one server log message. Its plant and its stack trace are kept as references to
 * other persistent objects, and every other field is a bare value. No setter checks what it
 * stores.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A message of the server log (table ABSLOG): its type, source, plant and priority, with the stack
 * trace of an error; in statistics, how often the message occurred.
 */
public class AbsLog extends PersistentObject {
	/**
	 * logType and priority are plain ints; nothing here limits them to a range.
	 */
	private int logType;
	private String logSource;
	/**
	 * Kept as a Plant object, not an ID, so the getter returns the very instance the setter
	 * stored.
	 */
	private Plant plant;
	private int priority;
	private String message;
	private AbsLogStackTrace absLogStackTrace;
	/**
	 * Stays 0 unless a caller sets it; nothing in this class counts occurrences.
	 */
	private long noOfOccurencies;

	public AbsLog() {
	}

	/**
	 * Passes the ID to PersistentObject; no other field is set.
	 */
	public AbsLog(long id) {
		super(id);
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getLogSource() {
		return logSource;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public AbsLogStackTrace getAbsLogStackTrace() {
		return absLogStackTrace;
	}

	public void setAbsLogStackTrace(AbsLogStackTrace absLogStackTrace) {
		this.absLogStackTrace = absLogStackTrace;
	}

	public long getNoOfOccurencies() {
		return noOfOccurencies;
	}

	public void setNoOfOccurencies(long noOfOccurencies) {
		this.noOfOccurencies = noOfOccurencies;
	}
}
