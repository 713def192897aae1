/*
 * Carries the result of one rental quantity adjustment: an id, the echoed adjustment fields and a
 * circInventory count, all held as plain fields with pass-through accessors.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class RentalQtyAdjustmentResponseDTO implements Serializable{
	
	/**
	 * Numeric fields are primitives, so any that are not set read back as 0 rather than null.
	 */
	private long rentalQtyAdjustmentId;
	private String reasonCode;
	private long adjustmentDate;
	private String remark;
	private int quantity;
	private int circInventory;
	
	public long getRentalQtyAdjustmentId() {
		return rentalQtyAdjustmentId;
	}
	
	public void setRentalQtyAdjustmentId(long rentalQtyAdjustmentId) {
		this.rentalQtyAdjustmentId = rentalQtyAdjustmentId;
	}
	
	public String getReasonCode() {
		return reasonCode;
	}
	
	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}
	
	/**
	 * Returns the primitive long boxed into a Long, so the result is never null and an unset date
	 * reads as 0.
	 */
	public Long getAdjustmentDate() {
		return adjustmentDate;
	}
	
	public void setAdjustmentDate(long adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}


}
