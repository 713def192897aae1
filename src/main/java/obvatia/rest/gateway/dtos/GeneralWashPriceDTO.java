/*
 * Holds one wash price for a product, size definition and finishing method in a price list. The
 * price is split further by a numeric wash price type and carries a start date and a second date
 * field.
 */
package obvatia.rest.gateway.dtos;

public class GeneralWashPriceDTO {

	private String priceListCode;
	private String productCode;
	private String sizeDefinitionCode;
	private String finishingMethodCode;
	/**
	 * Integer here, while GeneralPriceListLineDTO holds the wash price type as BigInteger. Going
	 * from that bean to this one with intValue() keeps only the low 32 bits.
	 */
	private Integer washPriceType;
	/**
	 * Boxed, so a null price must be checked before any arithmetic to avoid a NullPointerException
	 * on unboxing.
	 */
	private Double price;
	private Long startDate;
	private Long changeStartDate;

	public String getPriceListCode() {
		return priceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.priceListCode = priceListCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public Integer getWashPriceType() {
		return washPriceType;
	}

	public void setWashPriceType(Integer washPriceType) {
		this.washPriceType = washPriceType;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public Long getChangeStartDate() {
		return changeStartDate;
	}

	public void setChangeStartDate(Long changeStartDate) {
		this.changeStartDate = changeStartDate;
	}
}
