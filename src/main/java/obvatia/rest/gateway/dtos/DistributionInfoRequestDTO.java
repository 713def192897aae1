/*
 * Request for distribution-point information that adds to the inherited gateway fields a
 * departmentNumber, a distributionPointNumber, an onlyActive switch, a verified Customer and a
 * list of field names.
 */
package obvatia.rest.gateway.dtos;

import obvatia.bl.customer.Customer;

import java.util.List;

/**
 * Extends the general gateway request DTO
 */
public class DistributionInfoRequestDTO extends GatewayRequestDTO
{
	/**
	 * Both identifiers are boxed Longs, so null stays distinct from 0; onlyActive is a primitive
	 * and reads false when unset.
	 */
	private Long departmentNumber;
	private boolean onlyActive;
	private Long distributionPointNumber;
	private Customer verifiedCustomer;
	/**
	 * fields is stored by reference, and the setter neither copies the list nor checks it for null
	 * or duplicates.
	 */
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

	public Customer getVerifiedCustomer() {
		return verifiedCustomer;
	}

	public void setVerifiedCustomer(Customer verifiedCustomer) {
		this.verifiedCustomer = verifiedCustomer;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public Long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(Long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}
}
