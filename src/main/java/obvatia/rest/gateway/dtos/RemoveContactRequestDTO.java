/*
 * Request body with a list of contacts to remove; the list reference is stored and returned as
 * given.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class RemoveContactRequestDTO implements Serializable{

	private List<RetrieveOrRemoveContactTypeDTO> contacts;

	public List<RetrieveOrRemoveContactTypeDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<RetrieveOrRemoveContactTypeDTO> contacts) {
		this.contacts = contacts;
	}
	
}
