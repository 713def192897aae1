/*
 * Holds an address as six strings fixed at construction, with getters but no setters, so an
 * instance cannot change after it is built.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * The parts of an address as a customer list shows them.
 */
public class DTOAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String street;
	private String zipCode;
	private String city;
	private String street2;
	private String state;
	private String country;

	/**
	 * The second street line is the fourth argument, after zip code and city rather than right
	 * after street. All six arguments are String, so a swapped pair goes unnoticed at compile
	 * time.
	 */
	public DTOAddress(String street, String zipCode, String city, String street2, String state, String country) {
		this.street = street;
		this.zipCode = zipCode;
		this.city = city;
		this.street2 = street2;
		this.state = state;
		this.country = country;
	}

	public String getStreet() {
		return street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getStreet2() {
		return street2;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}
}
