/*
 * Serializable summary of one cost center: the customer's number, the cost center code and its
 * description.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class CostCenterMainInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so unlike the two String fields it cannot be null and reads 0 when never
	 * set.
	 */
	private long customerNumber;
	private String costCenterCode;
	private String costCenterDescription;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDescription() {
		return costCenterDescription;
	}

	public void setCostCenterDescription(String costCenterDescription) {
		this.costCenterDescription = costCenterDescription;
	}
}
