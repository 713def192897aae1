/*
 * One dated price of a label layout, linked back to it by ID and not by object; getPrice meets
 * IPOPrice.
 */
package obvatia.bl.garment;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Price of a label layout valid from its start date on.
 */
public class LabelLayoutPrice extends PersistentObject implements IPOChild, IPOPrice {
	/**
	 * Only the ID of the owning layout, so no LabelLayout object is needed to build a price.
	 */
	private long labelLayoutID;
	private Date startDate;
	private double price;
	private char dbFlag;

	public LabelLayoutPrice() {
	}

	public LabelLayoutPrice(long id) {
		super(id);
	}

	public long getLabelLayoutID() {
		return labelLayoutID;
	}

	public void setLabelLayoutID(long labelLayoutID) {
		this.labelLayoutID = labelLayoutID;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
