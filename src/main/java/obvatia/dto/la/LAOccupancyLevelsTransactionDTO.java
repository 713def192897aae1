package obvatia.dto.la;

/**
 * The occupancy of a department as entered in the linen assistant.
 */
public class LAOccupancyLevelsTransactionDTO {

	private long departmentID;
	/**
	 * A plain int, so an unset occupancy reads 0, the same as an entered zero.
	 */
	private int occupancy;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public int getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
	}
}
