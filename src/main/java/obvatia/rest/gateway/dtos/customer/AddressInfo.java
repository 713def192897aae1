/*
 * Holds one address: street lines, house number, zipcode, city, state, county and coordinates, as
 * plain mutable fields with getters and setters and no checks. CustomerAddressesDTO uses one of
 * these for each of a customer's mail, visit and invoice addresses.
 */
package obvatia.rest.gateway.dtos.customer;

import java.io.Serializable;

public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String street;
	/**
	 * A primitive long, so a house number that is never set reads 0 and not null.
	 */
	private long houseNr;
	private String street2;
	private String zipcode;
	private String city;
	private String state;
	private String county;
	/**
	 * The coordinates are kept as text, so nothing here checks their format or range.
	 */
	private String latitude;
	private String longitude;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public long getHouseNr() {
		return houseNr;
	}

	public void setHouseNr(long houseNr) {
		this.houseNr = houseNr;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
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

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
