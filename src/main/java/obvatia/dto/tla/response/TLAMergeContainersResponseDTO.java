package obvatia.dto.tla.response;

/**
 * Answer to merging containers: how many packing notes moved to the other container. Error codes:
 * "OK", "TLA002", "TLA003", "TLA006" both codes are the same container.
 */
public class TLAMergeContainersResponseDTO {

	private String errorCode;
	/**
	 * An int that is 0 both when nothing moved and when the merge failed, so check errorCode
	 * first.
	 */
	private int numberOfPackingNotesMoved;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfPackingNotesMoved() {
		return numberOfPackingNotesMoved;
	}

	public void setNumberOfPackingNotesMoved(int numberOfPackingNotesMoved) {
		this.numberOfPackingNotesMoved = numberOfPackingNotesMoved;
	}
}
