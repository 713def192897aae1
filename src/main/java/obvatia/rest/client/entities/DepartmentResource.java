/*
 * Transfer object for a customer department with plain accessors; getGenericClass yields
 * Department from the direct type argument.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.Department;

/**
 * Customer department with its number, description and nested customer.
 */
public class DepartmentResource extends PersistentResource<Department> {

	private long departmentNumber;
	private String departmentDescription;
	/**
	 * The full CustomerResource is nested, so number, name, debtor and smart search type travel
	 * with every department.
	 */
	private CustomerResource customer;

	public long getDepartmentNumber() {
		return this.departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDepartmentDescription() {
		return this.departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public CustomerResource getCustomer() {
		return this.customer;
	}

	public void setCustomer(CustomerResource customer) {
		this.customer = customer;
	}

}
