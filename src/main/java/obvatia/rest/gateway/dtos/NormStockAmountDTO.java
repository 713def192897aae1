/*
 * Pairs a day number with a stock amount. Both are Integer wrappers, so either can be null when
 * not set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The Norm Stock Amount DTO
 *
 */

public class NormStockAmountDTO implements Serializable {
	private Integer dayNumber;
	private Integer amount;
	public Integer getDayNumber() {
		return dayNumber;
	}
	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	

}
