/*
 * One product-list entry for a distribution point: a nested unique-entry object plus counting,
 * ordering, holiday and norm-stock settings, each with a plain getter and setter.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ProductListPerDistributionPointTypeDTO implements Serializable {

	/**
	 * Held as a separate nested DTO; it stays null until set, because nothing in this class builds
	 * it.
	 */
	private UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint;
		
	/**
	 * Integer wrappers rather than int, so null can mean a value was not sent, while 0 stays a
	 * real value.
	 */
	private Integer countSequence; 
	private Integer orderingMethod;
	private Integer holydayUsageFactor; 
	/**
	 * Stored and returned as the same list reference; no copy or null check is made, so changes
	 * through either reference are seen by both.
	 */
	private List<NormStockAmountDTO> normStockAmount;

	public UniqueProductListPerDistributionPointTypeDTO getUniqueProductListPerDistributionPoint() {
		return uniqueProductListPerDistributionPoint;
	}
	public void setUniqueProductListPerDistributionPoint(UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPoint) {
		this.uniqueProductListPerDistributionPoint = uniqueProductListPerDistributionPoint;
	}
	public Integer getCountSequence() {
		return countSequence;
	}
	public void setCountSequence(Integer countSequence) {
		this.countSequence = countSequence;
	}
	public Integer getOrderingMethod() {
		return orderingMethod;
	}
	public void setOrderingMethod(Integer orderingMethod) {
		this.orderingMethod = orderingMethod;
	}
	public Integer getHolydayUsageFactor() {
		return holydayUsageFactor;
	}
	public void setHolydayUsageFactor(Integer holydayUsageFactor) {
		this.holydayUsageFactor = holydayUsageFactor;
	}
	public List<NormStockAmountDTO> getNormStockAmount() {
		return normStockAmount;
	}
	public void setNormStockAmount(List<NormStockAmountDTO> normStockAmount) {
		this.normStockAmount = normStockAmount;
	}
	
}
