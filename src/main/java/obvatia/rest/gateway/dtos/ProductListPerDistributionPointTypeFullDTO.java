/*
 * Pairs a consumption point delivery with one product-list entry, so both travel together in a
 * single object.
 */
package obvatia.rest.gateway.dtos;

public class ProductListPerDistributionPointTypeFullDTO {
	/**
	 * Fields are package-private and start null; unlike ProductListPerDistributionPointTypeDTO,
	 * this class does not implement Serializable.
	 */
	ConsumptionPointDeliveryTypeDTO consumptionPointDelivery;
	ProductListPerDistributionPointTypeDTO productListPerDistributionPoint;
	
	public ConsumptionPointDeliveryTypeDTO getConsumptionPointDelivery() {
		return consumptionPointDelivery;
	}
	public void setConsumptionPointDelivery(ConsumptionPointDeliveryTypeDTO consumptionPointDelivery) {
		this.consumptionPointDelivery = consumptionPointDelivery;
	}
	public ProductListPerDistributionPointTypeDTO getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}
	public void setProductListPerDistributionPoint(ProductListPerDistributionPointTypeDTO productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}
	
}
