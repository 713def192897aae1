/*
 * Keeps three independent sets of stop fields side by side, a date range, a year-and-week range
 * and a yearly week range, each with its own rent-stop flag. No method picks which set applies or
 * checks that a range is ordered; unset ints read 0 and unset flags false.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A period a standard delivery line is not delivered: a date range, a year and week range, or
 * every year between two weeks (with the week deliveries return); each form says whether the rent
 * stops too.
 */
public class TemporaryDeliveryStop extends PersistentObject {

	/**
	 * The line this stop belongs to; null until set.
	 */
	private StandardDeliveryLine standardDeliveryLine;
	/**
	 * Date form: startDate and endDate plus the tempStopRentForDate flag, null or false until set.
	 */
	private Date startDate;
	private Date endDate;
	private boolean tempStopRentForDate;
	/**
	 * Year-and-week form: a start year and week and an end year and week, paired with
	 * tempRentStopYearWeek; a stop from week 50 of one year to week 2 of the next needs all four
	 * values set, because no single field combines year and week.
	 */
	private int temporaryStopStartYear;
	private int temporaryStopStartYearWeek;
	private int temporaryStopEndYear;
	private int temporaryStopEndYearWeek;
	private boolean tempRentStopYearWeek;
	/**
	 * Yearly form: start and end weeks with no year, plus yearlyStopReturnWeek and the
	 * tempRentStopWeek flag; a range such as week 50 to week 2 is stored as is, with no check that
	 * start is below end.
	 */
	private int temporaryStopStartWeek;
	private int temporaryStopEndWeek;
	private int yearlyStopReturnWeek;
	private boolean tempRentStopWeek;

	/**
	 * Leaves all fields at defaults, so every int reads 0, every flag false and every reference
	 * null.
	 */
	public TemporaryDeliveryStop() {
	}

	public TemporaryDeliveryStop(long id) {
		super(id);
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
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

	public boolean isTempStopRentForDate() {
		return tempStopRentForDate;
	}

	public void setTempStopRentForDate(boolean tempStopRentForDate) {
		this.tempStopRentForDate = tempStopRentForDate;
	}

	public int getTemporaryStopStartYear() {
		return temporaryStopStartYear;
	}

	public void setTemporaryStopStartYear(int temporaryStopStartYear) {
		this.temporaryStopStartYear = temporaryStopStartYear;
	}

	public int getTemporaryStopStartYearWeek() {
		return temporaryStopStartYearWeek;
	}

	public void setTemporaryStopStartYearWeek(int temporaryStopStartYearWeek) {
		this.temporaryStopStartYearWeek = temporaryStopStartYearWeek;
	}

	public int getTemporaryStopEndYear() {
		return temporaryStopEndYear;
	}

	public void setTemporaryStopEndYear(int temporaryStopEndYear) {
		this.temporaryStopEndYear = temporaryStopEndYear;
	}

	public int getTemporaryStopEndYearWeek() {
		return temporaryStopEndYearWeek;
	}

	public void setTemporaryStopEndYearWeek(int temporaryStopEndYearWeek) {
		this.temporaryStopEndYearWeek = temporaryStopEndYearWeek;
	}

	public boolean isTempRentStopYearWeek() {
		return tempRentStopYearWeek;
	}

	public void setTempRentStopYearWeek(boolean tempRentStopYearWeek) {
		this.tempRentStopYearWeek = tempRentStopYearWeek;
	}

	public int getTemporaryStopStartWeek() {
		return temporaryStopStartWeek;
	}

	public void setTemporaryStopStartWeek(int temporaryStopStartWeek) {
		this.temporaryStopStartWeek = temporaryStopStartWeek;
	}

	public int getTemporaryStopEndWeek() {
		return temporaryStopEndWeek;
	}

	public void setTemporaryStopEndWeek(int temporaryStopEndWeek) {
		this.temporaryStopEndWeek = temporaryStopEndWeek;
	}

	public int getYearlyStopReturnWeek() {
		return yearlyStopReturnWeek;
	}

	public void setYearlyStopReturnWeek(int yearlyStopReturnWeek) {
		this.yearlyStopReturnWeek = yearlyStopReturnWeek;
	}

	public boolean isTempRentStopWeek() {
		return tempRentStopWeek;
	}

	public void setTempRentStopWeek(boolean tempRentStopWeek) {
		this.tempRentStopWeek = tempRentStopWeek;
	}
}
