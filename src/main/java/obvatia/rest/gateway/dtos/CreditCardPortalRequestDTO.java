/*
 * A gateway request for a credit card portal payment. It holds the business unit code, invoice
 * number, paid amount and payment time, plus an optional nested CreditCardPortalAlreadyPaidDTO.
 * The numeric fields are boxed, so any of them can be absent (null) rather than zero.
 */
package obvatia.rest.gateway.dtos;

public class CreditCardPortalRequestDTO extends GatewayRequestDTO {

	private String							businessUnitCode;

	private Long							invoiceNumber;

	/**
	 * A boxed Double; null when no amount was given, as distinct from an amount of 0.0.
	 */
	private Double							paidAmount;

	private Long							paymentDateTime;

	private CreditCardPortalAlreadyPaidDTO	creditCardAlreadyPaid;

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public Long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(Long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public Double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(Double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public Long getPaymentDateTime() {
		return paymentDateTime;
	}

	public void setPaymentDateTime(Long paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}

	public CreditCardPortalAlreadyPaidDTO getCreditCardAlreadyPaid() {
		return creditCardAlreadyPaid;
	}

	/**
	 * Under JavaBeans naming, this setter defines a write property called
	 * creditCardAlreadyPaidDTO, while the getter defines a read property called
	 * creditCardAlreadyPaid.
	 */
	public void setCreditCardAlreadyPaidDTO(CreditCardPortalAlreadyPaidDTO creditCardAlreadyPaid) {
		this.creditCardAlreadyPaid = creditCardAlreadyPaid;
	}

}
