/*
 * One rent discount with the date it starts; both are wrappers, so either may be null when not
 * set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class RentDiscountTypeDTO implements Serializable {
	private Float rentDiscount;
	private Long startDate;
	
	public Float getRentDiscount() {
		return rentDiscount;
	}
	public void setRentDiscount(Float rentDiscount) {
		this.rentDiscount = rentDiscount;
	}
	public Long getStartDate() {
		return startDate;
	}
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
	
}
