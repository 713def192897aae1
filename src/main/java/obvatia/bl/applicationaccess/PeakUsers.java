/*
 * Persistent row of user counts per day and application server. It keeps peak and current counts
 * for single-task and full-task users beside the licence counts, plus the TASKUSERS string. It
 * holds data only: nothing here compares a current count with its peak or with the licences, or
 * raises a peak. Keeping those values consistent is left to the code that fills the row.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.sql.Date;

/**
 * The logged-in and peak user counts of one day and application server (table PEAKUSERS); a row
 * without application server holds the totals. TASKUSERS holds the current counts and licences
 * encrypted.
 */
public class PeakUsers extends PersistentObject {
	/**
	 * A separate long alongside the ID inherited from PersistentObject. This class never sets the
	 * inherited ID, since it has only the no-argument constructor.
	 */
	private long rowID;
	/**
	 * A java.sql.Date, which carries a calendar day rather than a time of day.
	 */
	private Date loginDate;
	private ApplicationServer applicationServer;
	/**
	 * The count fields are longs that default to 0. Nothing here stops a negative value or a
	 * current count above its peak.
	 */
	private long peakSingleTaskUsers;
	private long peakFullTaskUsers;
	private long currentSingleTaskUsers;
	private long currentFullTaskUsers;
	private long singleTaskLicenses;
	private long fullTaskLicenses;
	/**
	 * Stored exactly as received; this class neither encrypts nor decrypts it.
	 */
	private String taskusers;

	/**
	 * Unlike the other persistent classes here, there is no constructor that takes an ID.
	 */
	public PeakUsers() {
	}

	public long getRowID() {
		return rowID;
	}

	public void setRowID(long rowID) {
		this.rowID = rowID;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public long getPeakSingleTaskUsers() {
		return peakSingleTaskUsers;
	}

	public void setPeakSingleTaskUsers(long peakSingleTaskUsers) {
		this.peakSingleTaskUsers = peakSingleTaskUsers;
	}

	public long getPeakFullTaskUsers() {
		return peakFullTaskUsers;
	}

	public void setPeakFullTaskUsers(long peakFullTaskUsers) {
		this.peakFullTaskUsers = peakFullTaskUsers;
	}

	public long getCurrentSingleTaskUsers() {
		return currentSingleTaskUsers;
	}

	public void setCurrentSingleTaskUsers(long currentSingleTaskUsers) {
		this.currentSingleTaskUsers = currentSingleTaskUsers;
	}

	public long getCurrentFullTaskUsers() {
		return currentFullTaskUsers;
	}

	public void setCurrentFullTaskUsers(long currentFullTaskUsers) {
		this.currentFullTaskUsers = currentFullTaskUsers;
	}

	public long getSingleTaskLicenses() {
		return singleTaskLicenses;
	}

	public void setSingleTaskLicenses(long singleTaskLicenses) {
		this.singleTaskLicenses = singleTaskLicenses;
	}

	public long getFullTaskLicenses() {
		return fullTaskLicenses;
	}

	public void setFullTaskLicenses(long fullTaskLicenses) {
		this.fullTaskLicenses = fullTaskLicenses;
	}

	public String getTaskusers() {
		return taskusers;
	}

	public void setTaskusers(String taskusers) {
		this.taskusers = taskusers;
	}
}
