/*
 * Serializable wrapper around a list of contact-person entries to delete, each entry carrying one
 * contactPersonNumber.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class DeleteContactPersonRequestDTO implements Serializable{

	private List<DeleteContactPersonTypeDTO> contactPerson;

	public List<DeleteContactPersonTypeDTO> getContactPerson() {
		return contactPerson;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through here.
	 */
	public void setContactPerson(List<DeleteContactPersonTypeDTO> contactPerson) {
		this.contactPerson = contactPerson;
	}
}
