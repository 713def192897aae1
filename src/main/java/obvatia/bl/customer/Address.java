/*
 * Holds a postal address (two street lines, zip code, city, state) and its tax area, and can be
 * built with or without an ID. All setters store their argument as given except setZipCodeNotNull.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Address extends PersistentObject {

	private String street;
	private String street2;
	private String zipCode;
	private String city;
	private String state;
	/**
	 * Reference to the AddressTaxArea object; null until setTaxArea is called.
	 */
	private AddressTaxArea taxArea;

	public Address() {
		super();
	}

	public Address(long id) {
		super(id);
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public AddressTaxArea getTaxArea() {
		return taxArea;
	}

	public void setTaxArea(AddressTaxArea taxArea) {
		this.taxArea = taxArea;
	}

	/**
	 * Replaces a null argument with an empty string: setZipCodeNotNull(null) leaves zipCode empty,
	 * while setZipCode(null) leaves it null; any other value is kept unchanged.
	 */
	public void setZipCodeNotNull(String zipCode) {
		this.zipCode = zipCode == null ? "" : zipCode;
	}
}
