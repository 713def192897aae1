/*
 * Serializable request body holding the list of contacts to add, each entry an AddContactTypeDTO.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class AddContactRequestDTO implements Serializable{

    private List<AddContactTypeDTO> contacts;

    public List<AddContactTypeDTO> getContacts() {
        return contacts;
    }

    public void setContacts(List<AddContactTypeDTO> contacts) {
        this.contacts = contacts;
    }

}
