/*
 * Describes a price list header: its code, numeric price type, description, currency and price
 * index codes, and two flags. It carries none of the list's price lines.
 */
package obvatia.rest.gateway.dtos;

public class GeneralPriceListDTO {

	private String priceListCode;
	/**
	 * Integer price type. GeneralPriceListLineDTO has a field of the same name, so each line
	 * carries its list's code and type as well.
	 */
	private Integer priceType;
	private String description;
	private String currencyCode;
	private String priceIndexCode;
	/**
	 * Both flags are boxed Boolean, so each can be true, false or null. Code that reads them must
	 * handle null separately from false.
	 */
	private Boolean active;
	private Boolean autoPriceUpdate;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getAutoPriceUpdate() {
		return autoPriceUpdate;
	}

	public void setAutoPriceUpdate(Boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}
}
