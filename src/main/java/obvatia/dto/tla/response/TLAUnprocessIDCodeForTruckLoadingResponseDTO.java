package obvatia.dto.tla.response;

/**
 * Answer to taking a container off the truck: the containers loaded and still to load. Error
 * codes: "OK", "TLA002", "TLA003", "TLA005" not loaded.
 */
public class TLAUnprocessIDCodeForTruckLoadingResponseDTO {

	private String errorCode;
	/**
	 * Counts after the container is taken off. They are ints, so on "TLA002", "TLA003" or "TLA005"
	 * any count left unset reads 0.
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
