package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.WeekFields;

/**
 * How often a customer is invoiced (table INVOICEFREQUENCY), with descriptions per language.
 */
public class InvoiceFrequency extends PersistentObjectDesc {

	private int invoiceFrequencyNumber;
	private String custLanguageDescription;
	private int priceFrequencyNumber;
	private String factoryDescription;

	public InvoiceFrequency() {
		super();
	}

	public InvoiceFrequency(long id) {
		super(id);
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public String getCustLanguageDescription() {
		return custLanguageDescription;
	}

	public void setCustLanguageDescription(String custLanguageDescription) {
		this.custLanguageDescription = custLanguageDescription;
	}

	/**
	 * Frequencies of 10 to 99 are weekly: every (number / 10) weeks; 110 to 199 monthly: every
	 * ((number - 100) / 10) months.
	 */
	public boolean isWeekly() {
		return isWeekly(invoiceFrequencyNumber);
	}

	private static boolean isWeekly(int invoiceFrequencyNumber) {
		return invoiceFrequencyNumber >= 10 && invoiceFrequencyNumber < 100;
	}

	private static boolean isMonthly(int invoiceFrequencyNumber) {
		return invoiceFrequencyNumber >= 110 && invoiceFrequencyNumber < 200;
	}

	/**
	 * The first day of the invoice period that follows the one holding the date: weekly periods
	 * start on Monday, every (number / 10) weeks counted from the first week of the year; monthly
	 * periods start on the first of the month, every ((number - 100) / 10) months counted from the
	 * start of the year, or from the financial year's first month (1-12) with clusterFinancial.
	 * Null when there is no date or the frequency has no periods.
	 */
	public static Date getDefaultCutOffDateForInvoicePerActivity(Date date, int invoiceFrequencyNumber, boolean clusterFinancial,
			int financialYearStartMonth) {
		// A null date gives null before the frequency is looked at.
		if (date == null) {
			return null;
		}
		LocalDate day = date.toLocalDate();
		if (isWeekly(invoiceFrequencyNumber)) {
			// Here the number is 10 to 99, so weeks is 1 to 9.
			int weeks = Math.max(1, invoiceFrequencyNumber / 10);
			LocalDate monday = day.with(DayOfWeek.MONDAY);
			// ISO weeks start at 1; minus one makes the first week index 0, so periods start at
			// weeks 1, 1 + weeks, and so on. Counting restarts with each ISO week-based year.
			int week = monday.get(WeekFields.ISO.weekOfWeekBasedYear()) - 1;
			// weeks - (week % weeks) is 1 to weeks, so the result is always after the date. With
			// 20: week 5 gives 4 % 2 = 0, two weeks on; week 6 gives 5 % 2 = 1, one week on; both
			// reach week 7.
			return Date.valueOf(monday.plusWeeks(weeks - (week % weeks)));
		}
		if (isMonthly(invoiceFrequencyNumber)) {
			int months = Math.max(1, (invoiceFrequencyNumber - 100) / 10);
			// Without clusterFinancial, or with a month outside 1-12, periods count from January.
			int startMonth = clusterFinancial && financialYearStartMonth >= 1 && financialYearStartMonth <= 12 ? financialYearStartMonth : 1;
			// floorMod keeps months before the start month non-negative: start 4, 3-month periods,
			// February gives floorMod(-2, 3) = 1 where % gives -2.
			int monthInCycle = Math.floorMod(day.getMonthValue() - startMonth, months);
			// With 130 from January, May gives 1, so 3 - 1 = 2 months on from the first of May:
			// the first of July.
			return Date.valueOf(day.withDayOfMonth(1).plusMonths(months - monthInCycle));
		}
		// Numbers below 10, 100 to 109 and from 200 up have no periods.
		return null;
	}

	public int getPriceFrequencyNumber() {
		return priceFrequencyNumber;
	}

	public void setPriceFrequencyNumber(int priceFrequencyNumber) {
		this.priceFrequencyNumber = priceFrequencyNumber;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
