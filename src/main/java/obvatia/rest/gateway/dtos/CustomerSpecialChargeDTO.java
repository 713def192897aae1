/*
 * Holds one customer's special charge: the customer number, the charge code, and both a
 * FixedChargeDTO and a PercentageChargeDTO part. By extending ABSRestReponseEntity, it carries
 * that class's members along with these four fields.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

public class CustomerSpecialChargeDTO extends ABSRestReponseEntity {

	private Long				customerNumber;

	private String				specialChargeCode;

	/**
	 * The fixed and percentage parts are separate fields, so both may be set or both null; nothing
	 * here enforces that only one is used.
	 */
	private FixedChargeDTO		fixedCharge;

	private PercentageChargeDTO	percentageCharge;

	public Long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getSpecialChargeCode() {
		return specialChargeCode;
	}

	public void setSpecialChargeCode(String specialChargeCode) {
		this.specialChargeCode = specialChargeCode;
	}

	public FixedChargeDTO getFixedCharge() {
		return fixedCharge;
	}

	public void setFixedCharge(FixedChargeDTO fixedCharge) {
		this.fixedCharge = fixedCharge;
	}

	public PercentageChargeDTO getPercentageCharge() {
		return percentageCharge;
	}

	public void setPercentageCharge(PercentageChargeDTO percentageCharge) {
		this.percentageCharge = percentageCharge;
	}
}
