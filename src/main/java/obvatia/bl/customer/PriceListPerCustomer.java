/*
 * Links a customer to a general price list through an integer priority and an active/inactive date
 * pair. It has plain accessors only, with no ordering or date logic of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import java.sql.Date;

/**
 * A general price list a customer uses (table PRICELISTPERCUSTOMER), by priority in an active period.
 */
public class PriceListPerCustomer extends PersistentObject {

	private Customer customer;
	private GeneralPriceList generalPriceList;
	/**
	 * Stored as given; nothing in this class orders entries by it or rejects duplicates.
	 */
	private int priority;
	/**
	 * Nothing here checks that dateActive comes before dateInactive, and either may stay null.
	 */
	private Date dateActive;
	private Date dateInactive;

	public PriceListPerCustomer() {
		super();
	}

	public PriceListPerCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
