/*
 * Holds a system user's ID, names and employee ID as plain fields with direct getters and setters,
 * linking the login user to an employee record.
 */
package obvatia.dto.pa;

/**
 * The system user working with the packing assistant, with the employee the user is.
 */
public class PASystemUserDTO {

	private long systemUserID;
	private String userName;
	private String fullName;
	/**
	 * Stays 0 when no employee was filled in.
	 */
	private long employeeID;

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
	}
}
