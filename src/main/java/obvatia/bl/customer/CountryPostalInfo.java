/*
 * Holds four independent boolean flags, for state, county, city and street, each with a plain
 * getter and setter. The record is keyed only by the ID handed to PersistentObject and holds no
 * Country reference. Every flag starts false until its setter runs.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CountryPostalInfo extends PersistentObject {

	private boolean pcReturnsState;
	private boolean pcReturnsCounty;
	private boolean pcReturnsCity;
	private boolean pcReturnsStreet;

	public CountryPostalInfo(long id) {
		super(id);
	}

	public boolean isPcReturnsState() {
		return pcReturnsState;
	}

	public void setPcReturnsState(boolean pcReturnsState) {
		this.pcReturnsState = pcReturnsState;
	}

	public boolean isPcReturnsCounty() {
		return pcReturnsCounty;
	}

	public void setPcReturnsCounty(boolean pcReturnsCounty) {
		this.pcReturnsCounty = pcReturnsCounty;
	}

	public boolean isPcReturnsCity() {
		return pcReturnsCity;
	}

	public void setPcReturnsCity(boolean pcReturnsCity) {
		this.pcReturnsCity = pcReturnsCity;
	}

	public boolean isPcReturnsStreet() {
		return pcReturnsStreet;
	}

	public void setPcReturnsStreet(boolean pcReturnsStreet) {
		this.pcReturnsStreet = pcReturnsStreet;
	}
}
