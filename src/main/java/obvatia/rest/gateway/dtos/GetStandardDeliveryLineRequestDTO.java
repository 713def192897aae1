/*
 * Serializable selection bean. GetStandardDeliveryLineInstructionRequestDTO extends it with a day
 * number, so any field added here reaches both requests.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * Selection of standard delivery lines: the product list entry of a distribution point, and
 * optionally delivery scheme, season and active date (yyyyMMdd).
 */
public class GetStandardDeliveryLineRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A nested bean that identifies the product list entry. It is held by reference and is null if
	 * never set.
	 */
	private UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint;
	private String deliverySchemeCode;
	private String seasonCode;
	/**
	 * A primitive long, so an absent date reads 0 rather than null. In the yyyyMMdd form a real
	 * date is an eight-digit number, so 0 can never clash with one.
	 */
	private long dateActive;

	public UniqueProductListPerDistributionPointTypeDTO getUniqueProductListPerDistributionPoint() {
		return uniqueProductListPerDistributionPoint;
	}

	public void setUniqueProductListPerDistributionPoint(UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint) {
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

	public long getDateActive() {
		return dateActive;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}
}
