/*
 * One rent price entry: the price, rent type, invoice frequency, changes per week and start date,
 * each a nullable wrapper.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class RentPriceTypeDTO implements Serializable {
	private Float rentPrice;
	/**
	 * typeOfRent and invoiceFrequencyNumber are Integer codes whose values are not defined here;
	 * null means not set.
	 */
	private Integer typeOfRent;
	private Integer invoiceFrequencyNumber;
	private Integer changesPerWeek;
	/**
	 * The start date is a Long with no unit fixed in this class.
	 */
	private Long startDate;
	
	public Float getRentPrice() {
		return rentPrice;
	}
	public void setRentPrice(Float rentPrice) {
		this.rentPrice = rentPrice;
	}
	public Integer getTypeOfRent() {
		return typeOfRent;
	}
	public void setTypeOfRent(Integer typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
	public Integer getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}
	public void setInvoiceFrequencyNumber(Integer invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}
	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}
	public void setChangesPerWeek(Integer changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}
	public Long getStartDate() {
		return startDate;
	}
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
	
}
