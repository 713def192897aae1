/*
 * A service event price from a general price list: a GenericPrice plus an int event type, a
 * last-active flag and an end date, each stored as given.
 */
package obvatia.bl.customer.serviceevent;

import obvatia.bl.customer.GenericPrice;

import java.sql.Date;

/**
 * The price of a service event of a type in a general price list.
 */
public class GeneralServiceEventPrice extends GenericPrice {

	/**
	 * 0 until set, like the type of CustomerServiceEventPrice.
	 */
	private int type;
	private boolean lastActiveDefinedPrice;
	/**
	 * May stay null; nothing here checks that it falls after the start date.
	 */
	private Date endDate;

	public GeneralServiceEventPrice() {
	}

	public GeneralServiceEventPrice(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
