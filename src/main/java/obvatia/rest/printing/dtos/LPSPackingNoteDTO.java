package obvatia.rest.printing.dtos;

/**
 * Print request for a packing note, by note number.
 */
public class LPSPackingNoteDTO extends LPSBasicDTO {
	/**
	 * A string, so it is null when the caller omits it.
	 */
	private String noteNr;

	public String getNoteNr() {
		return noteNr;
	}

	public void setNoteNr(String noteNr) {
		this.noteNr = noteNr;
	}
}
