package obvatia.dto.la;

/**
 * A department of the customer with its distribution points' occupancy (number of beds or places
 * in use), for the linen assistant.
 */
public class LADepartmentDTO {

	private long departmentID;
	/**
	 * departmentNumber is kept beside departmentID, which is the key.
	 */
	private long departmentNumber;
	private String description;
	/**
	 * One number per department, not per distribution point. It is an int that reads 0 when never
	 * set.
	 */
	private int occupancy;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(int occupancy) {
		this.occupancy = occupancy;
	}
}
