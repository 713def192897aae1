/*
 * A serializable group for a cost center's general settings: a budget flag, several reference
 * numbers held as strings, a special charge, and a group code with its description.
 * CostCenterInfoResponseDTO holds it as its generalInfo part. Every field is a plain value with
 * matching accessors and no validation.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class CostCenterGeneralInfo implements Serializable {

	/**
	 * A primitive boolean, so an unset value reads as false, never null. Because its getter uses
	 * the is prefix, bean tools expose it as the property budgetRelevant.
	 */
	private boolean	budgetRelevant;

	private String	requisitionNumber;

	private String	accountingString;

	/**
	 * Kept as a String, so any leading zeros or non-digit characters in the value pass through
	 * unchanged.
	 */
	private String	eanNumber;

	private String	poNumber;

	private String	specificSpecialCharge;

	/**
	 * The group code and its description have separate setters, and nothing here keeps them
	 * consistent with each other.
	 */
	private String	costCenterGroupCode;

	private String	costCenterGroupDescription;

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setAccountingString(String accountingString) {
		this.accountingString = accountingString;
	}

	public String getEanNumber() {
		return eanNumber;
	}

	public void setEanNumber(String eanNumber) {
		this.eanNumber = eanNumber;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getSpecificSpecialCharge() {
		return specificSpecialCharge;
	}

	public void setSpecificSpecialCharge(String specificSpecialCharge) {
		this.specificSpecialCharge = specificSpecialCharge;
	}

	public String getCostCenterGroupCode() {
		return costCenterGroupCode;
	}

	public void setCostCenterGroupCode(String costCenterGroupCode) {
		this.costCenterGroupCode = costCenterGroupCode;
	}

	public String getCostCenterGroupDescription() {
		return costCenterGroupDescription;
	}

	public void setCostCenterGroupDescription(String costCenterGroupDescription) {
		this.costCenterGroupDescription = costCenterGroupDescription;
	}

}
