/*
 * Extends AddOrModifyContactTypeDTO with a contact creation part, a call number and a status text.
 * A contact read this way therefore carries every field of the add-or-modify form plus these
 * three.
 */
package obvatia.rest.gateway.dtos;

public class GetContactTypeDTO extends AddOrModifyContactTypeDTO {

	private ContactCreationTypeDTO contactCreation;
	private Long callNumber;
	private String status;

	public ContactCreationTypeDTO getContactCreation() {
		return contactCreation;
	}

	public void setContactCreation(ContactCreationTypeDTO contactCreation) {
		this.contactCreation = contactCreation;
	}

	public Long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(Long callNumber) {
		this.callNumber = callNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
