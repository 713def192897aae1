/*
 * Persistent row that maps a distribution point within a business unit to a numeric internal
 * customer number. It also holds two production flags and who created the row and when, and holds
 * data only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Timestamp;

/**
 * A distribution point known to production under an internal customer number, table PRODUCTIONCUSTOMER.
 */
public class ProductionCustomer extends PersistentObject {

	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	/**
	 * A long defaulting to 0; nothing here checks that the number is set or unique.
	 */
	private long internalCustomerNumber;
	/**
	 * directLoad and printUBSticker both stay false until set.
	 */
	private boolean directLoad;
	private boolean printUBSticker;
	/**
	 * Filled in by the caller; the constructors leave it null and creationUserID 0.
	 */
	private Timestamp creationTimestamp;
	/**
	 * A plain user ID, not a user object.
	 */
	private long creationUserID;

	public ProductionCustomer() {
		super();
	}

	public ProductionCustomer(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getInternalCustomerNumber() {
		return internalCustomerNumber;
	}

	public void setInternalCustomerNumber(long internalCustomerNumber) {
		this.internalCustomerNumber = internalCustomerNumber;
	}

	public boolean isDirectLoad() {
		return directLoad;
	}

	public void setDirectLoad(boolean directLoad) {
		this.directLoad = directLoad;
	}

	public boolean isPrintUBSticker() {
		return printUBSticker;
	}

	public void setPrintUBSticker(boolean printUBSticker) {
		this.printUBSticker = printUBSticker;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}
}
