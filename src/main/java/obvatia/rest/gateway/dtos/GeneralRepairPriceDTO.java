/*
 * Holds a repair price within a price list, keyed by repair type code alone with no product or
 * size. It carries a flat price and a per-minute price, with a start date and a second date field.
 */
package obvatia.rest.gateway.dtos;

public class GeneralRepairPriceDTO {

	private String priceListCode;
	private String repairTypeCode;
	private Double price;
	/**
	 * Both prices are boxed, so either one may be null independently of the other.
	 */
	private Double pricePerMinute;
	private Long startDate;
	private Long changeStartDate;

	public String getPriceListCode() {
		return priceListCode;
	}

	public void setPriceListCode(String priceListCode) {
		this.priceListCode = priceListCode;
	}

	public String getRepairTypeCode() {
		return repairTypeCode;
	}

	public void setRepairTypeCode(String repairTypeCode) {
		this.repairTypeCode = repairTypeCode;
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
}
