/*
 * Records one loss of a unique item: a link to the item by ID, the day it was lost and the moment
 * it came back, each with only a getter and setter.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * A unique item reported lost, and when it came back.
 */
public class UniqueItemLoss extends PersistentObject {
	private UniqueItemLink uniqueItemLink;
	private Date lossDate;
	/**
	 * A Timestamp that holds a time of day, while lossDate holds only a day.
	 */
	private Timestamp returnedDate;

	public UniqueItemLoss() {
	}

	public UniqueItemLoss(long id) {
		super(id);
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public Date getLossDate() {
		return lossDate;
	}

	public void setLossDate(Date lossDate) {
		this.lossDate = lossDate;
	}

	public Timestamp getReturnedDate() {
		return returnedDate;
	}

	public void setReturnedDate(Timestamp returnedDate) {
		this.returnedDate = returnedDate;
	}
}
