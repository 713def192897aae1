/*
 * Holds the name, two extra name lines, country, contact person and address shown for a customer's
 * cover page, as plain stored values.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerCoverPageInfo extends PersistentObject {

	private String name;
	private String extraname1;
	private String extraname2;
	private Country country;
	private String contactPerson;
	private Address address;

	/**
	 * Relies on PersistentObject's no-arg constructor for the id; all fields start null.
	 */
	public CustomerCoverPageInfo() {
	}

	/**
	 * Passes the id straight to PersistentObject.
	 */
	public CustomerCoverPageInfo(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
