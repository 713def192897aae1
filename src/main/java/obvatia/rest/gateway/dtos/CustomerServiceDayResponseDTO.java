/*
 * A serializable response for one year's service days. It holds that year with lists of
 * WeekTypeDTO and MonthTypeDTO entries, and both lists are kept by reference and are null until
 * set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class CustomerServiceDayResponseDTO implements Serializable {

	private Integer				yearNumber;

	private List<WeekTypeDTO>	weeks;

	private List<MonthTypeDTO>	months;

	public Integer getYearNumber() {
		return yearNumber;
	}

	public void setYearNumber(Integer yearNumber) {
		this.yearNumber = yearNumber;
	}

	public List<WeekTypeDTO> getWeeks() {
		return weeks;
	}

	public void setWeeks(List<WeekTypeDTO> weeks) {
		this.weeks = weeks;
	}

	public List<MonthTypeDTO> getMonths() {
		return months;
	}

	public void setMonths(List<MonthTypeDTO> months) {
		this.months = months;
	}

}
