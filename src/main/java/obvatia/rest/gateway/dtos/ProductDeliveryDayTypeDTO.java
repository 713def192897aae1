/*
 * Pairs a day number with a delivery type string as a serializable value with plain accessors and
 * no checks.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ProductDeliveryDayTypeDTO implements Serializable
{
	
	/**
	 * Integer, so null means no day was given.
	 */
	private Integer dayNumber;

	private String deliveryType;

	public Integer getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
}
