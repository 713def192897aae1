/*
 * Reports a delivery stop in three separate forms, each with its own stop-rent flag: a date range,
 * a range of year and week, and a range of weeks with no year plus a return week. All fields are
 * primitives, so a form that was not filled reads 0 or false, and nothing here checks that a start
 * comes before its end.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A temporary delivery stop of a standard delivery line (dates as yyyyMMdd).
 */
public class StandardDeliveryLineDeliveryStopResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * In the numeric yyyyMMdd form, later dates are larger numbers, so two dates compare correctly
	 * as plain longs; an unset one reads 0.
	 */
	private long startDate;
	private long endDate;
	private boolean stopRentForDate;
	/**
	 * Year and week are kept apart, so comparing a range that crosses a year end needs the year
	 * and the week together, not the weeks alone.
	 */
	private int startYear;
	private int startWeek;
	private int endYear;
	private int endWeek;
	private boolean stopRentForYearWeek;
	/**
	 * These weeks carry no year of their own, unlike the start and end weeks above.
	 */
	private int yearlyStartWeek;
	private int yearlyStopWeek;
	private int returnWeek;
	private boolean stopRentForWeek;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public boolean isStopRentForDate() {
		return stopRentForDate;
	}

	public void setStopRentForDate(boolean stopRentForDate) {
		this.stopRentForDate = stopRentForDate;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public boolean isStopRentForYearWeek() {
		return stopRentForYearWeek;
	}

	public void setStopRentForYearWeek(boolean stopRentForYearWeek) {
		this.stopRentForYearWeek = stopRentForYearWeek;
	}

	public int getYearlyStartWeek() {
		return yearlyStartWeek;
	}

	public void setYearlyStartWeek(int yearlyStartWeek) {
		this.yearlyStartWeek = yearlyStartWeek;
	}

	public int getYearlyStopWeek() {
		return yearlyStopWeek;
	}

	public void setYearlyStopWeek(int yearlyStopWeek) {
		this.yearlyStopWeek = yearlyStopWeek;
	}

	public int getReturnWeek() {
		return returnWeek;
	}

	public void setReturnWeek(int returnWeek) {
		this.returnWeek = returnWeek;
	}

	public boolean isStopRentForWeek() {
		return stopRentForWeek;
	}

	public void setStopRentForWeek(boolean stopRentForWeek) {
		this.stopRentForWeek = stopRentForWeek;
	}
}
