/*
 * Links a WearerEmployment, a DistributionPoint and a UniqueItemLink with issue and return
 * timestamps and an origin code, through getters and setters that check nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.UniqueItemLink;

import java.sql.Timestamp;

/**
 * A unique item assigned to a wearer for a while (origin 2 issue to wearer, 3 scan), until it
 * is returned soiled.
 */
public class WearerTempAssignment extends PersistentObject {
	private DistributionPoint distributionPoint;
	private WearerEmployment wearerEmployment;
	private UniqueItemLink uniqueItemLink;
	/**
	 * java.sql.Timestamp keeps the time of day down to nanoseconds. Both timestamps start null,
	 * and nothing here checks that the return comes after the issue.
	 */
	private Timestamp issueToWearerDate;
	/**
	 * No separate flag marks an open assignment; this field, which is null until set, is the only
	 * one that changes when the item comes back.
	 */
	private Timestamp returnFromWearerDate;
	/**
	 * A plain int that starts at zero; its setter accepts any value, not only the codes named
	 * above.
	 */
	private int origin;

	public WearerTempAssignment() {
	}

	public WearerTempAssignment(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public Timestamp getIssueToWearerDate() {
		return issueToWearerDate;
	}

	public void setIssueToWearerDate(Timestamp issueToWearerDate) {
		this.issueToWearerDate = issueToWearerDate;
	}

	public Timestamp getReturnFromWearerDate() {
		return returnFromWearerDate;
	}

	public void setReturnFromWearerDate(Timestamp returnFromWearerDate) {
		this.returnFromWearerDate = returnFromWearerDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}
}
