/*
 * Holds one rental quantity adjustment as plain mutable fields: a product-list reference, a reason
 * code, a date, a remark and a quantity. Each getter and setter stores or returns its value
 * unchanged, and RentalQtyAdjustmentRequestDTO collects instances of it in a list.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class RentalQtyAdjustmentDTO  implements Serializable{
	
	private UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint;
	private String reasonCode;
	/**
	 * Kept as a boxed Long, so an absent date stays null, and callers that unbox it must check for
	 * null first.
	 */
	private Long adjustmentDate;
	private String remark;
	private Integer quantity;
	
	public UniqueProductListPerDistributionPointTypeDTO getUniqueProductListPerDistributionPoint() {
		return uniqueProductListPerDistributionPoint;
	}
	
	public void setUniqueProductListPerDistributionPoint(
			UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint) {
		this.uniqueProductListPerDistributionPoint = uniqueProductListPerDistributionPoint;
	}
	
	public String getReasonCode() {
		return reasonCode;
	}
	
	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}
	
	public Long getAdjustmentDate() {
		return adjustmentDate;
	}
	
	public void setAdjustmentDate(Long adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	

	 
}
