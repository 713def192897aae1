package obvatia.dto.pa;

/**
 * The packing note of a scanned note number; the error codes are those of PAPackingNoteDTO.
 */
public class PAPackingNScanResponseDTO {

	private String errorCode;
	/**
	 * PAPackingNoteDTO has its own errorCode field, beside the one of this wrapper.
	 */
	private PAPackingNoteDTO packingNote;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public PAPackingNoteDTO getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PAPackingNoteDTO packingNote) {
		this.packingNote = packingNote;
	}
}
