/*
 * Reports one on-site inventory adjustment: its ID, origin, inventory date, quantity, reference
 * and an on-site inventory count. Unlike the other responses here, it does not extend
 * GatewayResponseDTO, so it carries none of that class's shared response fields.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class OnSiteInventoryAdjustmentResponseDTO implements Serializable {

	/**
	 * Every field except reference is primitive, so a value that was never set reads as 0; only
	 * reference can be null.
	 */
	private long onSiteInventoryAdjustmentId;
    private long origin;
    private long inventoryDate;
    private int quantity;
    private String reference;
    private int onSiteInventory;
    
	public long getOnSiteInventoryAdjustmentId() {
		return onSiteInventoryAdjustmentId;
	}
	public void setOnSiteInventoryAdjustmentId(long onSiteInventoryAdjustmentId) {
		this.onSiteInventoryAdjustmentId = onSiteInventoryAdjustmentId;
	}
	public long getOrigin() {
		return origin;
	}
	public void setOrigin(long origin) {
		this.origin = origin;
	}
	public long getInventoryDate() {
		return inventoryDate;
	}
	public void setInventoryDate(long inventoryDate) {
		this.inventoryDate = inventoryDate;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public int getOnSiteInventory() {
		return onSiteInventory;
	}
	public void setOnSiteInventory(int onSiteInventory) {
		this.onSiteInventory = onSiteInventory;
	}

	
}
