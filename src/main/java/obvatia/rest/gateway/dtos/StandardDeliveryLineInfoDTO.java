/*
 * Identifies a standard delivery line by a product-list reference, a delivery scheme code, a
 * season code and an activation date, all stored without checks.
 * StandardDeliveryLineInstructionTypeDTO extends it to add a day number, and
 * StandardDeliveryLineInstructionTypeAllDTO adds instructions on top of that.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class StandardDeliveryLineInfoDTO  implements Serializable{
	
	private UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint;
	private String deliverySchemeCode;
	private String seasonCode;
	/**
	 * A boxed Long, so an unset activation date is null rather than 0.
	 */
	private Long dateActive;
	public UniqueProductListPerDistributionPointTypeDTO getUniqueProductListPerDistributionPoint() {
		return uniqueProductListPerDistributionPoint;
	}
	public void setUniqueProductListPerDistributionPoint(
			UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint) {
		this.uniqueProductListPerDistributionPoint = uniqueProductListPerDistributionPoint;
	}
	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}
	public void setDeliverySchemeCode(String deliverySchemeCode) {
		this.deliverySchemeCode = deliverySchemeCode;
	}
	public String getSeasonCode() {
		return seasonCode;
	}
	public void setSeasonCode(String seasonCode) {
		this.seasonCode = seasonCode;
	}
	public Long getDateActive() {
		return dateActive;
	}
	public void setDateActive(Long dateActive) {
		this.dateActive = dateActive;
	}
	


	
	

}
