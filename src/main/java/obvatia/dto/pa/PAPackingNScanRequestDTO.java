package obvatia.dto.pa;

/**
 * A packing note number scanned in the packing assistant.
 */
public class PAPackingNScanRequestDTO {

	/**
	 * The printed note number, not the packingNoteID of the note.
	 */
	private long noteNumber;

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}
}
