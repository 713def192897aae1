package obvatia.bl.billing;

import java.io.Serializable;

import obvatia.bl.customer.CostCenter;

/**
 * The quantity and amount of an invoice line that fall to a cost center in a year and week (the
 * cost center report of the invoice).
 */
public class CostCenterReport implements Serializable {

	/**
	 * A row is keyed by cost center, year and week. The constructor sets only those and leaves
	 * quantity and amount at 0.
	 */
	private CostCenter costCenter;
	private int year;
	/**
	 * The week is taken as given, without a range check.
	 */
	private int week;
	private double quantity;
	private double amount;

	public CostCenterReport() {
	}

	public CostCenterReport(CostCenter costCenter, int year, int week) {
		this.costCenter = costCenter;
		this.year = year;
		this.week = week;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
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

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
