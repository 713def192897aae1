/*
 * Extends the shared add-or-modify contact fields with a creation block that holds a date and a
 * user name.
 */
package obvatia.rest.gateway.dtos;

public class AddContactTypeDTO extends AddOrModifyContactTypeDTO {

    private ContactCreationTypeDTO contactCreation;

    public ContactCreationTypeDTO getContactCreation() {
        return contactCreation;
    }

    public void setContactCreation(ContactCreationTypeDTO contactCreation) {
        this.contactCreation = contactCreation;
    }

}
