/*
 * Request for one department's information that adds to the inherited gateway fields a
 * departmentNumber, an onlyActive switch, a verified Customer and a list of field names.
 */
package obvatia.rest.gateway.dtos;

import obvatia.bl.customer.Customer;

import java.util.List;

/**
 * extends the general gateway request DTO
 */
public class DepartmentInfoRequestDTO extends GatewayRequestDTO
{
	/**
	 * departmentNumber is a boxed Long and may be null, unlike onlyActive, which reads false when
	 * unset.
	 */
	private Long departmentNumber;
	private boolean onlyActive;
	private Customer verifiedCustomer;
	private List<String> fields;

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public boolean isOnlyActive() {
		return onlyActive;
	}

	public void setOnlyActive(boolean onlyActive) {
		this.onlyActive = onlyActive;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public Customer getVerifiedCustomer() {
		return verifiedCustomer;
	}

	public void setVerifiedCustomer(Customer verifiedCustomer) {
		this.verifiedCustomer = verifiedCustomer;
	}
}
