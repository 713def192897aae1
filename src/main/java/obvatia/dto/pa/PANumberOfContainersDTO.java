package obvatia.dto.pa;

/**
 * The number of containers of a packing note (1 when it has none).
 */
public class PANumberOfContainersDTO {

	private String errorCode;
	/**
	 * Reads 1, not 0, for a note without containers, so it cannot tell none from one.
	 */
	private int numberOfContainers;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}
}
