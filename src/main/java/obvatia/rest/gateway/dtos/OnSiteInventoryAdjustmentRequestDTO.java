/*
 * Sends a batch of on-site inventory adjustments as a list of OnSiteInventoryAdjustmentDTO. It
 * implements Serializable but does not extend GatewayRequestDTO, and the list is stored as given.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * The OnSiteInventoryAdjustment service DTO
 * 
 *
 */
public class OnSiteInventoryAdjustmentRequestDTO implements Serializable {
    private List<OnSiteInventoryAdjustmentDTO> onSiteInventoryAdjustment;
    
	public List<OnSiteInventoryAdjustmentDTO> getOnSiteInventoryAdjustment() {
		return onSiteInventoryAdjustment;
	}

	public void setOnSiteInventoryAdjustment(List<OnSiteInventoryAdjustmentDTO> onSiteInventoryAdjustment) {
		this.onSiteInventoryAdjustment = onSiteInventoryAdjustment;
	}

}
