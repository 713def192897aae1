/*
 * Carries one customer's price-list assignment as plain data: customer number, price type,
 * price-list code, priority and an active/inactive pair, each read and written through its own
 * getter and setter with no checks.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * Inherits whatever ABSRestReponseEntity adds; this class only adds the six fields below.
 */
public class PriceListPerCustomerDTO extends ABSRestReponseEntity{

	private Long customerNumber; 
	private Integer priceType; 
	private String priceListCode; 
	private Integer priority; 
	/**
	 * Both date bounds are Long values; the code sets no unit and does not check that dateActive
	 * comes before dateInactive.
	 */
	private Long dateActive; 
	private Long dateInactive;
	
	public Long getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(Long customerNumber) {
		this.customerNumber = customerNumber;
	}
	public Integer getPriceType() {
		return priceType;
	}
	public void setPriceType(Integer priceType) {
		this.priceType = priceType;
	}
	public String getPriceListCode() {
		return priceListCode;
	}
	public void setPriceListCode(String priceListCode) {
		this.priceListCode = priceListCode;
	}
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	public Long getDateActive() {
		return dateActive;
	}
	public void setDateActive(Long dateActive) {
		this.dateActive = dateActive;
	}
	public Long getDateInactive() {
		return dateInactive;
	}
	public void setDateInactive(Long dateInactive) {
		this.dateInactive = dateInactive;
	}
	
	


	
}
