/*
 * Batches several contact changes into one request as a list of ModifyContactTypeDTO; the list is
 * stored and returned by reference.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * The modify contact request
 *
 */

public class ModifyContactRequestDTO implements Serializable {

	private List<ModifyContactTypeDTO> contacts;

	public List<ModifyContactTypeDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<ModifyContactTypeDTO> contacts) {
		this.contacts = contacts;
	}
	
	
	
}
