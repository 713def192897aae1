package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * The standard quantity of a cost center (the ID) in a year and week, kept with an invoice line
 * for the cost center report.
 */
public class CostReportExtraInfo extends PersistentObject {

	private InvoiceLine invoiceLine;
	private int year;
	private int week;
	private long standardQuantity;

	/**
	 * The persistent ID passed in is the cost center's, so infos for one cost center in different
	 * weeks share an ID; year, week and quantity stay 0 until set.
	 */
	public CostReportExtraInfo(long costCenterID) {
		super(costCenterID);
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public long getStandardQuantity() {
		return standardQuantity;
	}

	public void setStandardQuantity(long standardQuantity) {
		this.standardQuantity = standardQuantity;
	}
}
