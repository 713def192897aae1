package obvatia.dto.pa;

/**
 * A packing note the packing assistant has completed; the answer carries the note number.
 */
public class PAProcessPNDTO {

	private String errorCode;
	private long packingNoteID;
	/**
	 * Filled in the answer, so the app can show the number of the note it just completed.
	 */
	private long noteNumber;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}
}
