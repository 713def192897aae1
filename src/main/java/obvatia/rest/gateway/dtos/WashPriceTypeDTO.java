/*
 * Holds a wash price for one type of wash and its start date, all three as nullable wrappers.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A wash price of a type of wash with its start date (yyyyMMdd).
 */
public class WashPriceTypeDTO implements Serializable {

	/**
	 * Fixed at 1 for serialization of the price.
	 */
	private static final long serialVersionUID = 1L;

	private Float washPrice;
	/**
	 * An Integer code whose values are not defined here; it reads null when not set.
	 */
	private Integer typeOfWash;
	private Long startDate;

	public Float getWashPrice() {
		return washPrice;
	}

	public void setWashPrice(Float washPrice) {
		this.washPrice = washPrice;
	}

	public Integer getTypeOfWash() {
		return typeOfWash;
	}

	public void setTypeOfWash(Integer typeOfWash) {
		this.typeOfWash = typeOfWash;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
}
