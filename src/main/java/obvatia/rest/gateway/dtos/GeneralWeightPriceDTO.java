/*
 * Holds a price per weighing category in a price list rather than per product, split by a soil
 * flag. It carries a start date and a second date field.
 */
package obvatia.rest.gateway.dtos;

public class GeneralWeightPriceDTO {

	private String priceListCode;
	private String weighingCategoryCode;
	/**
	 * Boxed Boolean, so soil has three states: true, false and null. A lookup that treats null as
	 * false merges two of them.
	 */
	private Boolean soil;
	private Double price;
	private Long startDate;
	private Long changeStartDate;

	public String getPriceListCode() {
		return priceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.priceListCode = priceListCode;
	}

	public String getWeighingCategoryCode() {
		return weighingCategoryCode;
	}

	public void setWeighingCategoryCode(String weighingCategoryCode) {
		this.weighingCategoryCode = weighingCategoryCode;
	}

	public Boolean getSoil() {
		return soil;
	}

	public void setSoil(Boolean soil) {
		this.soil = soil;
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
