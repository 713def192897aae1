/*
 * Pairs a sales price with a start date as boxed Float and Long values that are null until set, in
 * the same shape as ReplacementPriceTypeDTO.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class SalesPriceTypeDTO  implements Serializable{
	
	private Float salesPrice;
	private Long startDate;
	public Float getSalesPrice() {
		return salesPrice;
	}
	public void setSalesPrice(Float salesPrice) {
		this.salesPrice = salesPrice;
	}
	public Long getStartDate() {
		return startDate;
	}
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
	
	

}
