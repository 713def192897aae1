/*
 * A serializable request body that wraps a list of ContactPersonContactPersonTypeDTO entries, kept
 * as given, null included, with no copy or check.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ContactPersonRequestDTO implements Serializable {

	private List<ContactPersonContactPersonTypeDTO>		contactPerson;

	public List<ContactPersonContactPersonTypeDTO> getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(List<ContactPersonContactPersonTypeDTO> contactPerson) {
		this.contactPerson = contactPerson;
	}
}
