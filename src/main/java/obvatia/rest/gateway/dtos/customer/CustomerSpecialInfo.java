/*
 * Carries two customer codes, price concern and invoice coupling, as a serializable bean
 * documented in the API schema as "SpecialInfo". Both are Strings with plain accessors and stay
 * null until set.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "SpecialInfo")
public class CustomerSpecialInfo implements Serializable {

	private String priceConcernCode;
	private String invoiceCouplingCode;

	public CustomerSpecialInfo() {

	}

	public String getPriceConcernCode() {
		return priceConcernCode;
	}

	public void setPriceConcernCode(String priceConcernCode) {
		this.priceConcernCode = priceConcernCode;
	}

	public String getInvoiceCouplingCode() {
		return invoiceCouplingCode;
	}

	public void setInvoiceCouplingCode(String invoiceCouplingCode) {
		this.invoiceCouplingCode = invoiceCouplingCode;
	}

}
