package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * The days of one week of a year with their visit status.
 */
public class WeekTypeDTO implements Serializable {

	/**
	 * Changing it makes earlier serialized forms fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private int weekNumber;
	/**
	 * The list and its MonthDayTypeDTO items must be serializable for this class to serialize.
	 */
	private List<MonthDayTypeDTO> weekDays;

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	public List<MonthDayTypeDTO> getWeekDays() {
		return weekDays;
	}

	public void setWeekDays(List<MonthDayTypeDTO> weekDays) {
		this.weekDays = weekDays;
	}
}
