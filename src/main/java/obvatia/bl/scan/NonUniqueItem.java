/*
 * A persistent record for a garment issued on a wearer inventory line without an ID code of its
 * own, with its issue date and a Flag.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;

import java.sql.Date;

/**
 * A garment issued on a wearer inventory line without an ID code of its own.
 */
public class NonUniqueItem extends PersistentObject {
	private WearerInventory wearerInventory;
	/**
	 * A java.sql.Date that stays null until set.
	 */
	private Date issueDate;
	/**
	 * Null until set; GenericScanProcedures.getAutomaticFlag returns objects of this Flag type, or
	 * null when none is linked.
	 */
	private Flag flag;

	public NonUniqueItem() {
	}

	public NonUniqueItem(long id) {
		super(id);
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}
}
