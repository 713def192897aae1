/*
 * Extends a flag with what ties it to one unique item: that item's ID, a start date, a remark and
 * a database flag character. The copying constructor takes the ID, code, flag type and
 * descriptions from an existing Flag, so this object reuses the flag's own ID and has no ID of its
 * own.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.Flag;

/**
 * A flag attached to a unique item; its ID is the ID of the flag.
 */
public class UniqueItemFlag extends Flag implements IPOChild {
	private long uniqueItemID;
	private Date startDate;
	private String remark;
	/**
	 * Returned by the IPOChild override and left at char zero until setDbFlag is called.
	 */
	private char dbFlag;

	public UniqueItemFlag() {
	}

	public UniqueItemFlag(long flagID) {
		super(flagID);
	}

	/**
	 * The item ID is not set here; it stays 0 until setUniqueItemID is called.
	 */
	public UniqueItemFlag(Flag flag, Date startDate, String remark) {
		super(flag.getID());
		setCode(flag.getCode());
		setFlagType(flag.getFlagType());
		setAllDescriptions(flag.getAllDescriptions());
		this.startDate = startDate;
		this.remark = remark;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
