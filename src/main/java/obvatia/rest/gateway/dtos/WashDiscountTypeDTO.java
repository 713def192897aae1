/*
 * Holds a wash discount and its start date as nullable wrappers, so either can be unset.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A wash discount (percentage) with its start date (yyyyMMdd).
 */
public class WashDiscountTypeDTO implements Serializable {

	/**
	 * Fixed at 1 for serialization; both fields are wrapper types, which are Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A Float, so a percentage such as 0.1 is held only approximately.
	 */
	private Float washDiscount;
	private Long startDate;

	public Float getWashDiscount() {
		return washDiscount;
	}

	public void setWashDiscount(Float washDiscount) {
		this.washDiscount = washDiscount;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
}
