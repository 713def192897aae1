package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * The function of an employee (EMPLOYEEFUNCTION).
 */
public class EmployeeFunction extends PersistentObject {

	/**
	 * No fields of its own, only the ID from PersistentObject.
	 */
	public EmployeeFunction() {
	}

	public EmployeeFunction(long id) {
		super(id);
	}
}
