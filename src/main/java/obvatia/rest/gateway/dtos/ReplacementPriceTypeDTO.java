/*
 * Pairs a replacement price with a start date as boxed Float and Long fields, either of which
 * stays null until its setter is called.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ReplacementPriceTypeDTO  implements Serializable{
	
	private Float replacementPrice;
	private Long startDate;
	public Float getReplacementPrice() {
		return replacementPrice;
	}
	public void setReplacementPrice(Float replacementPrice) {
		this.replacementPrice = replacementPrice;
	}
	public Long getStartDate() {
		return startDate;
	}
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	
	

}
