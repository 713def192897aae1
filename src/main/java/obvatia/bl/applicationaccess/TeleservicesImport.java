/*
 * Holds one imported service request note with its identifiers, request texts, contact and
 * customer details, task dates and a processed marker; each getter returns its field and each
 * setter stores its argument unchanged, with no parsing, trimming or cross-field checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * A service request note imported from the teleservices system (TELESERVICESIMPORT), to be
 * turned into a contact.
 */
public class TeleservicesImport extends PersistentObject {
	/**
	 * The three numeric IDs start at 0, so a zero means the value was never set or was stored as
	 * zero; nothing here tells the two apart.
	 */
	private long incidentID;
	private long noteID;
	private long taskID;
	/**
	 * The request number is kept as a String, so leading zeros and letters survive, and
	 * comparisons must use equals rather than numeric order.
	 */
	private String srNumber;
	private String srSummary;
	private String srNotes;
	/**
	 * Each details text has a separate Clean field; this class never derives one from the other,
	 * so whoever fills the row must set both, and the two can disagree.
	 */
	private String srNoteDetails1;
	private String srNoteDetails1Clean;
	private String srNoteDetails2;
	private String srNoteDetails2Clean;
	/**
	 * Contact name, email and phone are free text with no format check here.
	 */
	private String srContact;
	private String srContactEmail;
	private String srContactPhone;
	private String srCreationChannel;
	/**
	 * Unlike the other dates this one is a String, so it is neither parsed nor validated here and
	 * sorts as text, not as time.
	 */
	private String srCreationDate;
	/**
	 * The getters of the Timestamp fields return the stored instances, not copies, so changing a
	 * returned value changes this record.
	 */
	private Timestamp srLastUpdateDate;
	/**
	 * The customer ID is text, not a number, unlike incidentID, noteID and taskID.
	 */
	private String customerID;
	private String customerName;
	private String customerAddress;
	private String siteName;
	private String marketCenter;
	/**
	 * Problem, status and task status codes are stored as strings, with no fixed set of allowed
	 * values enforced here.
	 */
	private String problemCode;
	private String statusCode;
	private String subject;
	private String taskStatus;
	private Timestamp taskCreationDate;
	private Timestamp taskLastUpdateDate;
	private Timestamp taskNoteCreationDate;
	private Timestamp taskSchEndDate;
	/**
	 * Null until set; this class never fills it with the current time.
	 */
	private Timestamp creationDate;
	/**
	 * Starts at 0 and is only stored and returned; no link to another object is resolved here.
	 */
	private long origID;
	/**
	 * An int, not a boolean, starting at 0; any value passed to setProcessed is kept as given.
	 */
	private int processed;

	/**
	 * Leaves every field at its default: null for objects and 0 for numbers.
	 */
	public TeleservicesImport() {
	}

	public TeleservicesImport(long id) {
		super(id);
	}

	public long getIncidentID() {
		return incidentID;
	}

	public void setIncidentID(long incidentID) {
		this.incidentID = incidentID;
	}

	public long getNoteID() {
		return noteID;
	}

	public void setNoteID(long noteID) {
		this.noteID = noteID;
	}

	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}

	public String getSrNumber() {
		return srNumber;
	}

	public void setSrNumber(String srNumber) {
		this.srNumber = srNumber;
	}

	public String getSrSummary() {
		return srSummary;
	}

	public void setSrSummary(String srSummary) {
		this.srSummary = srSummary;
	}

	public String getSrNotes() {
		return srNotes;
	}

	public void setSrNotes(String srNotes) {
		this.srNotes = srNotes;
	}

	public String getSrNoteDetails1() {
		return srNoteDetails1;
	}

	public void setSrNoteDetails1(String srNoteDetails1) {
		this.srNoteDetails1 = srNoteDetails1;
	}

	public String getSrNoteDetails1Clean() {
		return srNoteDetails1Clean;
	}

	public void setSrNoteDetails1Clean(String srNoteDetails1Clean) {
		this.srNoteDetails1Clean = srNoteDetails1Clean;
	}

	public String getSrNoteDetails2() {
		return srNoteDetails2;
	}

	public void setSrNoteDetails2(String srNoteDetails2) {
		this.srNoteDetails2 = srNoteDetails2;
	}

	public String getSrNoteDetails2Clean() {
		return srNoteDetails2Clean;
	}

	public void setSrNoteDetails2Clean(String srNoteDetails2Clean) {
		this.srNoteDetails2Clean = srNoteDetails2Clean;
	}

	public String getSrContact() {
		return srContact;
	}

	public void setSrContact(String srContact) {
		this.srContact = srContact;
	}

	public String getSrContactEmail() {
		return srContactEmail;
	}

	public void setSrContactEmail(String srContactEmail) {
		this.srContactEmail = srContactEmail;
	}

	public String getSrContactPhone() {
		return srContactPhone;
	}

	public void setSrContactPhone(String srContactPhone) {
		this.srContactPhone = srContactPhone;
	}

	public String getSrCreationChannel() {
		return srCreationChannel;
	}

	public void setSrCreationChannel(String srCreationChannel) {
		this.srCreationChannel = srCreationChannel;
	}

	public String getSrCreationDate() {
		return srCreationDate;
	}

	public void setSrCreationDate(String srCreationDate) {
		this.srCreationDate = srCreationDate;
	}

	public Timestamp getSrLastUpdateDate() {
		return srLastUpdateDate;
	}

	public void setSrLastUpdateDate(Timestamp srLastUpdateDate) {
		this.srLastUpdateDate = srLastUpdateDate;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getMarketCenter() {
		return marketCenter;
	}

	public void setMarketCenter(String marketCenter) {
		this.marketCenter = marketCenter;
	}

	public String getProblemCode() {
		return problemCode;
	}

	public void setProblemCode(String problemCode) {
		this.problemCode = problemCode;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public Timestamp getTaskCreationDate() {
		return taskCreationDate;
	}

	public void setTaskCreationDate(Timestamp taskCreationDate) {
		this.taskCreationDate = taskCreationDate;
	}

	public Timestamp getTaskLastUpdateDate() {
		return taskLastUpdateDate;
	}

	public void setTaskLastUpdateDate(Timestamp taskLastUpdateDate) {
		this.taskLastUpdateDate = taskLastUpdateDate;
	}

	public Timestamp getTaskNoteCreationDate() {
		return taskNoteCreationDate;
	}

	public void setTaskNoteCreationDate(Timestamp taskNoteCreationDate) {
		this.taskNoteCreationDate = taskNoteCreationDate;
	}

	public Timestamp getTaskSchEndDate() {
		return taskSchEndDate;
	}

	public void setTaskSchEndDate(Timestamp taskSchEndDate) {
		this.taskSchEndDate = taskSchEndDate;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public long getOrigID() {
		return origID;
	}

	public void setOrigID(long origID) {
		this.origID = origID;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}
}
