/*
 * Carries a customer's identifying data (number, name, legacy number, legal name and search name)
 * as a serializable bean with a no-argument constructor and one getter and setter per field,
 * documented in the API schema as "MainInfo".
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "MainInfo")
public class CustomerMainInfo implements Serializable {

	/**
	 * A primitive long, so an unset customer number reads as 0, not null; the legacy number below
	 * is a String and has no such default.
	 */
	private long customerNumber;
	private String name;
	private String legacyCustomerNumber;
	private String legalName;
	private String searchName;
	
	public CustomerMainInfo(){
		
	}
	
	public long getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}
}
