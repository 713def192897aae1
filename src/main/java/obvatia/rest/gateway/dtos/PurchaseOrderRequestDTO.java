/*
 * Small request identifying a purchase order by number and business unit, with its approval date
 * and supplier number.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class PurchaseOrderRequestDTO implements Serializable {
	/**
	 * All four are wrappers, so a field left out stays null; the class itself sets no rule on
	 * which ones must be given.
	 */
	private Long purchaseOrderNumber;
	private String businessUnitCode;
	private Long approvalDate;
	private Long supplierNumber;

	public Long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(Long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public Long getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Long approvalDate) {
		this.approvalDate = approvalDate;
	}

	public Long getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(Long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

}
