package obvatia.dto.pa;

/**
 * A container scanned for a packing note, and the number of containers of the note in the answer.
 * Error codes: "OK", "PA007" unknown container.
 */
public class PAContainerTrackingDTO {

	/**
	 * Set only in the answer; the caller sends packingNoteID and containerIDCode.
	 */
	private String errorCode;
	private long packingNoteID;
	private String containerIDCode;
	/**
	 * The count of the note's containers, given back after the scan, not a count the caller sends.
	 */
	private int numberOfContainers;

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

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}
}
