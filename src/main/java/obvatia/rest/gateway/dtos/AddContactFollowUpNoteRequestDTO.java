/*
 * Pairs a contact number with a note text. The number is a Long, so it may arrive null instead of
 * 0.
 */
package obvatia.rest.gateway.dtos;

public class AddContactFollowUpNoteRequestDTO {

	private Long contactNumber;
	private String note;

	public Long getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(Long contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
