/*
 * Carries RERECustomerDTO entries beside the inherited error code; the list starts empty, and
 * getCustomers hands out the live list, so callers can add to it directly.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

public class REREGetCustomersForRCMResponseDTO extends RestBasicResponseDTO {

	private List<RERECustomerDTO> customers = new ArrayList<>();

	public List<RERECustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<RERECustomerDTO> customers) {
		this.customers = customers;
	}
}
