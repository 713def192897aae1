package obvatia.dto.bpa.response;

/**
 * The packing notes of the route control the container now goes with. Error codes: "OK", "BPA006"
 * unknown container, "BPA007" nothing packed on the route control yet.
 */
public class BPARouteControlContainerResponseDTO {

	private String errorCode;
	/**
	 * This is a count of packing notes, not a note number.
	 */
	private int numberOfPackingNotes;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfPackingNotes() {
		return numberOfPackingNotes;
	}

	public void setNumberOfPackingNotes(int numberOfPackingNotes) {
		this.numberOfPackingNotes = numberOfPackingNotes;
	}
}
