package obvatia.dto.la;

/**
 * A day (1 Monday to 7 Sunday) a department of the customer is delivered.
 */
public class LAReplenishmentDayDTO {

	private long departmentID;
	/**
	 * One object per day, so a department delivered on two days appears twice in the schedule.
	 */
	private int dayID;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public int getDayID() {
		return dayID;
	}

	public void setDayID(int dayID) {
		this.dayID = dayID;
	}
}
