/*
 * Holds one customer billing comment as a plain data record: a comment type number, a start and
 * end date as java.sql.Date, the text, and a one-character database flag, each read and written
 * through a getter and setter with no logic between them.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

import java.sql.Date;

/**
 * A billing comment of a customer for a period and comment type (table CUSTOMERBILLINGCOMMENT); the ID is the customer's.
 */
public class CustomerBillingComment extends PersistentObject implements IPOChild {

	private int type;
	private Date startDate;
	private Date endDate;
	private String description;
	/**
	 * Starts as a single space until a caller sets it; nothing in this class reads or interprets
	 * the value.
	 */
	private char dbFlag = ' ';

	public CustomerBillingComment() {
		super();
	}

	public CustomerBillingComment(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
