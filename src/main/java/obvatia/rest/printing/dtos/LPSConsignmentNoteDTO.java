/*
 * Adds the consignment note ID to the shared print fields inherited from LPSBasicDTO.
 */
package obvatia.rest.printing.dtos;

/**
 * Print request for a consignment note.
 */
public class LPSConsignmentNoteDTO extends LPSBasicDTO {
	private long consignmentNoteID;

	public long getConsignmentNoteID() {
		return consignmentNoteID;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}
}
