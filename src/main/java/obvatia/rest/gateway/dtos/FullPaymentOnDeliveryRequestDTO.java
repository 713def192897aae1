/*
 * Carries a debtor number and a full-payment-on-delivery flag as a plain serializable bean. Both
 * fields are boxed, so either one stays null until its setter is called.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class FullPaymentOnDeliveryRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long debtorNumber;
	private Boolean fullPaymentOnDelivery;

	public Long getDebtorNumber() {
		return debtorNumber;
	}

	public void setDebtorNumber(Long debtorNumber) {
		this.debtorNumber = debtorNumber;
	}

	public Boolean getFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(Boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}
}
