/*
 * A persistent plant, built on PersistentObjectDesc, with a code, a name, a timezone string, a
 * language, contact numbers, an active flag, an address and a country. LoadBalancerMgr creates a
 * Plant with just an id and has it loaded from the database before it reads the language and code.
 * All fields are set through setters, with no checks.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;

public class Plant extends PersistentObjectDesc {
	private String code;
	private String name;
	/**
	 * A plain string; this class does not check that it names a real timezone.
	 */
	private String timezone;
	/**
	 * When a plant process's system user has no language, LoadBalancerMgr uses this one for the
	 * session, and a null here leaves the session language null.
	 */
	private Language language;
	private String phoneNo;
	private String faxNo;
	private boolean active;
	private Address address;
	private Country country;

	public Plant() {
	}

	public Plant(long id) {
		super(id);
	}

	/**
	 * Sets only the id and the code; the other fields stay null or false.
	 */
	public Plant(long id, String code) {
		super(id);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
