/*
 * Serializable stop record tied to a StandardDeliveryLineInfoDTO, with one group of fields for
 * each form of stop. Each group has its own primitive stop-rent flag, which reads false unless
 * set, while the dates, years and weeks are nullable wrappers. Nothing here checks that only one
 * group is filled or that a start comes before its end.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A temporary delivery stop of a standard delivery line, given in one of three forms: a date range
 * (yyyyMMdd), a year and week range, or yearly weeks with a return week.
 */
public class DeliveryStopTypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The delivery line this stop applies to, held by reference.
	 */
	private StandardDeliveryLineInfoDTO standardDeliveryLine;
	/**
	 * Date form: both bounds are Longs and may be null when another form is used.
	 */
	private Long startDate;
	private Long endDate;
	/**
	 * Rent flag for the date form only, since the other two forms carry their own flags.
	 */
	private boolean stopRentForDate;
	/**
	 * Year and week form: four separate Integers, so a range can cross into another year by giving
	 * different start and end years.
	 */
	private Integer startYear;
	private Integer startWeek;
	private Integer endYear;
	private Integer endWeek;
	private boolean stopRentForYearWeek;
	/**
	 * Yearly form: a start week and a stop week with no year attached, plus a return week.
	 */
	private Integer yearlyStartWeek;
	private Integer yearlyStopWeek;
	private Integer returnWeek;
	private boolean stopRentForWeek;

	public StandardDeliveryLineInfoDTO getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLineInfoDTO standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public boolean isStopRentForDate() {
		return stopRentForDate;
	}

	public void setStopRentForDate(boolean stopRentForDate) {
		this.stopRentForDate = stopRentForDate;
	}

	public Integer getStartYear() {
		return startYear;
	}

	public void setStartYear(Integer startYear) {
		this.startYear = startYear;
	}

	public Integer getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(Integer startWeek) {
		this.startWeek = startWeek;
	}

	public Integer getEndYear() {
		return endYear;
	}

	public void setEndYear(Integer endYear) {
		this.endYear = endYear;
	}

	public Integer getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(Integer endWeek) {
		this.endWeek = endWeek;
	}

	public boolean isStopRentForYearWeek() {
		return stopRentForYearWeek;
	}

	public void setStopRentForYearWeek(boolean stopRentForYearWeek) {
		this.stopRentForYearWeek = stopRentForYearWeek;
	}

	public Integer getYearlyStartWeek() {
		return yearlyStartWeek;
	}

	public void setYearlyStartWeek(Integer yearlyStartWeek) {
		this.yearlyStartWeek = yearlyStartWeek;
	}

	public Integer getYearlyStopWeek() {
		return yearlyStopWeek;
	}

	public void setYearlyStopWeek(Integer yearlyStopWeek) {
		this.yearlyStopWeek = yearlyStopWeek;
	}

	public Integer getReturnWeek() {
		return returnWeek;
	}

	public void setReturnWeek(Integer returnWeek) {
		this.returnWeek = returnWeek;
	}

	public boolean isStopRentForWeek() {
		return stopRentForWeek;
	}

	public void setStopRentForWeek(boolean stopRentForWeek) {
		this.stopRentForWeek = stopRentForWeek;
	}
}
