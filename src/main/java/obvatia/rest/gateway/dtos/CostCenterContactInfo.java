/*
 * A serializable group for a cost center's contact data: an invoice AddressInfo and a
 * ContactPersonInfoDTO, each held by reference and null until set.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.gateway.dtos.customer.AddressInfo;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;

import java.io.Serializable;

public class CostCenterContactInfo implements Serializable {

	/**
	 * CostCenterInfoResponseDTO holds this whole object as its contactInfo part.
	 */
	private AddressInfo			invoiceAddress;

	private ContactPersonInfoDTO	contactPersonInfo;

	public AddressInfo getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(AddressInfo invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public ContactPersonInfoDTO getContactPersonInfo() {
		return contactPersonInfo;
	}

	public void setContactPersonInfo(ContactPersonInfoDTO contactPersonInfo) {
		this.contactPersonInfo = contactPersonInfo;
	}

}
