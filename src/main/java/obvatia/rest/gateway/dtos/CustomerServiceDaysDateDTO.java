/*
 * A serializable value for a single calendar day and its visit status. All six fields are
 * primitive longs set together by the only constructor, and there is no no-argument constructor,
 * so every instance starts from six explicit values.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class CustomerServiceDaysDateDTO implements Serializable {

	private long	year;

	private long	month;

	private long	dayMonth;

	private long	dayWeek;

	private long	week;

	private long	visitStatus;

	/**
	 * The parameter order puts week before dayWeek, unlike the field order. For example, passing
	 * 11 and then 5 as the fourth and fifth arguments sets week to 11 and dayWeek to 5.
	 */
	public CustomerServiceDaysDateDTO(long year, long month, long dayMonth, long week, long dayWeek, long visitStatus) {
		this.year = year;
		this.month = month;
		this.dayMonth = dayMonth;
		this.dayWeek = dayWeek;
		this.week = week;
		this.visitStatus = visitStatus;
	}

	public void setYear(long year) {
		this.year = year;
	}

	public long getYear() {
		return year;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	public long getMonth() {
		return month;
	}

	public void setDayMonth(long dayMonth) {
		this.dayMonth = dayMonth;
	}

	public long getDayMonth() {
		return dayMonth;
	}

	public void setWeek(long week) {
		this.week = week;
	}

	public long getWeek() {
		return week;
	}

	public void setVisitStatus(long visitStatus) {
		this.visitStatus = visitStatus;
	}

	public long getVisitStatus() {
		return visitStatus;
	}

	public void setDayWeek(long dayWeek) {
		this.dayWeek = dayWeek;
	}

	public long getDayWeek() {
		return dayWeek;
	}
}
