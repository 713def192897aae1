/*
 * Groups one customer's mail, visit and invoice addresses under its customer number. Each address
 * is a separate AddressInfo, which stays null until it is set.
 */
package obvatia.rest.gateway.dtos.customer;

import java.io.Serializable;

public class CustomerAddressesDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	private AddressInfo mailAddress;
	private AddressInfo visitAddress;
	/**
	 * Each of the three addresses is set and read on its own, so setting one leaves the others as
	 * they are.
	 */
	private AddressInfo invoiceAddress;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public AddressInfo getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(AddressInfo mailAddress) {
		this.mailAddress = mailAddress;
	}

	public AddressInfo getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(AddressInfo visitAddress) {
		this.visitAddress = visitAddress;
	}

	public AddressInfo getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(AddressInfo invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}
}
