/*
 * Answers a delivery note generation with the new note's number, next to the common REST response
 * fields.
 */
package obvatia.dto.wof.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class GenerateDeliveryNoteResponseDTO extends RestBasicResponseDTO {

	private long noteNumber;

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}
}
