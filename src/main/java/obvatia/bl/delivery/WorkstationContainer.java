/*
 * Records a Container scanned at a Workstation: the business unit and transaction type involved,
 * the user who created the entry, when it was scanned and created, and a newItem flag. Every value
 * is set through a plain setter with no checks, and every reference may be null.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.TransactionType;

public class WorkstationContainer extends PersistentObject {
	private Workstation workstation;
	private Container container;
	private BusinessUnit businessUnit;
	private TransactionType transactionType;
	private SysUserProfile creationUser;
	/**
	 * scanDate and creationTimestamp are separate Timestamps, both null until set; neither is
	 * filled in when the object is constructed.
	 */
	private Timestamp scanDate;
	private Timestamp creationTimestamp;
	/**
	 * Defaults to false; nothing here sets it from the ID or from any other field.
	 */
	private boolean newItem;

	public WorkstationContainer() {
	}

	/**
	 * Builds the entry for a known ID, which is handed to PersistentObject.
	 */
	public WorkstationContainer(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public SysUserProfile getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}

	public Timestamp getScanDate() {
		return scanDate;
	}

	public void setScanDate(Timestamp scanDate) {
		this.scanDate = scanDate;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public boolean isNewItem() {
		return newItem;
	}

	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}
}
