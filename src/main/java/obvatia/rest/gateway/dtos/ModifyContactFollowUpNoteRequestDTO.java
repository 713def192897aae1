/*
 * Carries the ID of a contact follow-up and the new note text for it. It is a standalone bean with
 * no base class and no validation.
 */
package obvatia.rest.gateway.dtos;

/**
 * The modify contact follow up request
 *
 */

public class ModifyContactFollowUpNoteRequestDTO {

	private Long contactFollowUpID;
	private String note;
	

	public Long getContactFollowUpID() {
		return contactFollowUpID;
	}
	public void setContactFollowUpID(Long contactFollowUpID) {
		this.contactFollowUpID = contactFollowUpID;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
			
}
