package obvatia.dto.tla.response;

/**
 * What is not loaded yet on a route control; the error code is "OK" when everything is loaded and
 * "TLA009" when something is not.
 */
public class TLAValidateFinishTruckLoadingResponseDTO {

	private String errorCode;
	/**
	 * Three counts of what is missing. For example, 2 notes not loaded, 5 containers not loaded
	 * and 1 partial note go with "TLA009". All three at 0 go with "OK".
	 */
	private int numberOfNotesNotLoaded;
	private int numberOfContainersNotLoaded;
	private int numberOfPartiallyLoadedNotes;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfNotesNotLoaded() {
		return numberOfNotesNotLoaded;
	}

	public void setNumberOfNotesNotLoaded(int numberOfNotesNotLoaded) {
		this.numberOfNotesNotLoaded = numberOfNotesNotLoaded;
	}

	public int getNumberOfContainersNotLoaded() {
		return numberOfContainersNotLoaded;
	}

	public void setNumberOfContainersNotLoaded(int numberOfContainersNotLoaded) {
		this.numberOfContainersNotLoaded = numberOfContainersNotLoaded;
	}

	public int getNumberOfPartiallyLoadedNotes() {
		return numberOfPartiallyLoadedNotes;
	}

	public void setNumberOfPartiallyLoadedNotes(int numberOfPartiallyLoadedNotes) {
		this.numberOfPartiallyLoadedNotes = numberOfPartiallyLoadedNotes;
	}
}
