package obvatia.dto.tla.response;

/**
 * Answer to loading a container: the containers loaded and still to load on the route control. The
 * error codes are those of the scan.
 */
public class TLAProcessScanResponseDTO {

	private String errorCode;
	/**
	 * Counts for the whole route control after this scan. Loaded plus not loaded gives all of its
	 * containers, for example 7 + 3 = 10.
	 */
	private int numberOfContainersLoaded;
	private int numberOfContainersNotLoaded;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfContainersLoaded() {
		return numberOfContainersLoaded;
	}

	public void setNumberOfContainersLoaded(int numberOfContainersLoaded) {
		this.numberOfContainersLoaded = numberOfContainersLoaded;
	}

	public int getNumberOfContainersNotLoaded() {
		return numberOfContainersNotLoaded;
	}

	public void setNumberOfContainersNotLoaded(int numberOfContainersNotLoaded) {
		this.numberOfContainersNotLoaded = numberOfContainersNotLoaded;
	}
}
