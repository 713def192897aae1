package obvatia.dto.eca.response;

/**
 * The counts taken over; the error codes are those of the cart scan.
 */
public class ECAProcessCountsResponseDTO {

	private String errorCode;
	/**
	 * Zero unless set, the same as when nothing was taken over.
	 */
	private int numberOfCountsProcessed;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfCountsProcessed() {
		return numberOfCountsProcessed;
	}

	public void setNumberOfCountsProcessed(int numberOfCountsProcessed) {
		this.numberOfCountsProcessed = numberOfCountsProcessed;
	}
}
