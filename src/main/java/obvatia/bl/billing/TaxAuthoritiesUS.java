package obvatia.bl.billing;

import java.io.Serializable;

/**
 * The US tax authorities of an invoice line: state, city and county.
 */
public class TaxAuthoritiesUS implements Serializable {

	private States state;
	/**
	 * City and county share the type CityCounty, so the compiler does not catch them being
	 * swapped.
	 */
	private CityCounty city;
	private CityCounty county;

	public States getState() {
		return state;
	}

	public void setState(States state) {
		this.state = state;
	}

	public CityCounty getCity() {
		return city;
	}

	public void setCity(CityCounty city) {
		this.city = city;
	}

	public CityCounty getCounty() {
		return county;
	}

	public void setCounty(CityCounty county) {
		this.county = county;
	}
}
