/*
 * Describes one day within a month by week number, day of month and a visit status code. All
 * fields are primitive int, so unset values read as 0. MonthTypeDTO holds lists of these.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The Month Day Type
 *
 */

public class MonthDayTypeDTO implements Serializable{
	
	private int weekNumber;
    private int dayOfMonth;
    private int visitStatus;
	public int getWeekNumber() {
		return weekNumber;
	}
	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
	public int getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public int getVisitStatus() {
		return visitStatus;
	}
	public void setVisitStatus(int visitStatus) {
		this.visitStatus = visitStatus;
	}
    
    

}
