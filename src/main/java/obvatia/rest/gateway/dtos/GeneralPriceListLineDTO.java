/*
 * Holds, in one flat bean, the key, price and date fields of the separate general price beans,
 * plus rent, wash and weight attributes, so a line of any price kind travels in the same shape.
 * Fields that a kind does not use stay null unless set, since every field is boxed. The bean has
 * no logic, so nothing here checks that the filled fields fit priceType.
 */
package obvatia.rest.gateway.dtos;

import java.math.BigInteger;

/**
 * A line of a general price list of any price type (1 wash ... 9 insurance), as the line kinds are checked and stored.
 */
public class GeneralPriceListLineDTO {

	private String priceListCode;
	/**
	 * Integer price type that selects the kind of line. It is boxed, so a line without a type
	 * reads null.
	 */
	private Integer priceType;
	private String productCode;
	/**
	 * Product, size definition and finishing method codes key the product-based lines. The repair
	 * type and weighing category codes key repair and weight lines instead, as in
	 * GeneralRepairPriceDTO and GeneralWeightPriceDTO.
	 */
	private String sizeDefinitionCode;
	private String finishingMethodCode;
	private String repairTypeCode;
	private String weighingCategoryCode;
	private Double price;
	/**
	 * Per-minute price kept beside the flat price, matching the two price fields of
	 * GeneralRepairPriceDTO.
	 */
	private Double pricePerMinute;
	private Long startDate;
	private Long changeStartDate;
	/**
	 * washPriceType and changesPerWeek are BigInteger here but Integer in GeneralWashPriceDTO and
	 * GeneralRentPriceDTO. Converting with intValue() keeps only the low 32 bits, so a value above
	 * 2147483647 would come out wrong.
	 */
	private BigInteger washPriceType;
	private BigInteger typeOfRent;
	private BigInteger changesPerWeek;
	private Integer frequency;
	/**
	 * Boxed Boolean matching the soil flag of GeneralWeightPriceDTO.
	 */
	private Boolean soil;

	public String getPriceListCode() {
		return priceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.priceListCode = priceListCode;
	}

	public Integer getPriceType() {
		return priceType;
	}

	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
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

	public String getRepairTypeCode() {
		return repairTypeCode;
	}

	public void setRepairTypeCode(String repairTypeCode) {
		this.repairTypeCode = repairTypeCode;
	}

	public String getWeighingCategoryCode() {
		return weighingCategoryCode;
	}

	public void setWeighingCategoryCode(String weighingCategoryCode) {
		this.weighingCategoryCode = weighingCategoryCode;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPricePerMinute() {
		return pricePerMinute;
	}

	public void setPricePerMinute(Double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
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

	public BigInteger getWashPriceType() {
		return washPriceType;
	}

	public void setWashPriceType(BigInteger washPriceType) {
		this.washPriceType = washPriceType;
	}

	public BigInteger getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(BigInteger typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public BigInteger getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(BigInteger changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public Boolean getSoil() {
		return soil;
	}

	public void setSoil(Boolean soil) {
		this.soil = soil;
	}
}
