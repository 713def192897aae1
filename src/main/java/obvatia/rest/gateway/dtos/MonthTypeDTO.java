/*
 * Groups the MonthDayTypeDTO entries of one month under its month number. The day list is stored
 * and returned by reference, so edits made through the getter show up here.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * The Month Type
 *
 */

public class MonthTypeDTO implements Serializable {
	private int monthNumber;
    private List<MonthDayTypeDTO> monthDays;
    
	public int getMonthNumber() {
		return monthNumber;
	}
	public void setMonthNumber(int monthNumber) {
		this.monthNumber = monthNumber;
	}
	public List<MonthDayTypeDTO> getMonthDays() {
		return monthDays;
	}
	public void setMonthDays(List<MonthDayTypeDTO> monthDays) {
		this.monthDays = monthDays;
	}
    
    
    

}
