package obvatia.dto.customer;

import obvatia.bl.customer.Customer;

/**
 * Turns a customer row of a search list into the light customer DTO.
 */
public class DTOCustomerAssembler {

	private DTOCustomerAssembler() {
	}

	/**
	 * The customer must not be null.
	 */
	public static DTOCustomerInfo createDTOCustomer(Customer customer) {
		DTOCustomerInfo dto = new DTOCustomerInfo(customer.getID());
		dto.setNumber(customer.getNumber());
		dto.setName(customer.getName());
		dto.setSearchName(customer.getSearchName());
		// Without a visit address, the DTO's city stays null.
		if (customer.getVisitAddress() != null) {
			dto.setCity(customer.getVisitAddress().getCity());
		}
		return dto;
	}
}
