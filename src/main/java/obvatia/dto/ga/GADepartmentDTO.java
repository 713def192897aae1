package obvatia.dto.ga;

/**
 * A department of a customer the web user of the garment assistant works for.
 */
public class GADepartmentDTO {

	private long departmentID;
	/**
	 * Ties the department to a GACustomerDTO by its customerID, not by its customerNumber. It
	 * reads 0 when never set.
	 */
	private long customerID;
	private String description;

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
