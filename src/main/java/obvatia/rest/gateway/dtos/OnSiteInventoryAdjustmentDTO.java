/*
 * Serializable bean that pairs a nested product list entry selector with a count date, a quantity
 * and a free reference text.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * An on-site inventory count of a product list entry of a distribution point (date as yyyyMMdd).
 */
public class OnSiteInventoryAdjustmentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint;
	/**
	 * Boxed Long, unlike the primitive date of GetStandardDeliveryLineRequestDTO, so an absent
	 * date is null here rather than 0.
	 */
	private Long inventoryDate;
	/**
	 * Boxed Integer, so null means no count was given. That is a different state from a counted
	 * quantity of 0.
	 */
	private Integer quantity;
	private String reference;

	public UniqueProductListPerDistributionPointTypeDTO getUniqueProductListPerDistributionPoint() {
		return uniqueProductListPerDistributionPoint;
	}

	public void setUniqueProductListPerDistributionPoint(UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint) {
		this.uniqueProductListPerDistributionPoint = uniqueProductListPerDistributionPoint;
	}

	public Long getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(Long inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
