/*
 * A serializable pair describing an earlier payment: a remit identification string and the
 * arTransactionDateTime timestamp, a boxed Long that stays null when unset.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class CreditCardPortalAlreadyPaidDTO implements Serializable {

	private String	remitIdentification;

	private Long	arTransactionDateTime;

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}

	public Long getArTransactionDateTime() {
		return arTransactionDateTime;
	}

	public void setArTransactionDateTime(Long arTransactionDateTime) {
		this.arTransactionDateTime = arTransactionDateTime;
	}

}
