package obvatia.bl.billing;

import java.io.Serializable;

/**
 * The US part of an invoice header: the state, city and county the invoice is taxed in.
 */
public class InvoiceHeaderUS implements Serializable {

	private States taxStates;
	private CityCounty taxCity;
	private CityCounty taxCounty;

	public States getTaxStates() {
		return taxStates;
	}

	public void setTaxStates(States taxStates) {
		this.taxStates = taxStates;
	}

	public CityCounty getTaxCity() {
		return taxCity;
	}

	public void setTaxCity(CityCounty taxCity) {
		this.taxCity = taxCity;
	}

	public CityCounty getTaxCounty() {
		return taxCounty;
	}

	public void setTaxCounty(CityCounty taxCounty) {
		this.taxCounty = taxCounty;
	}
}
