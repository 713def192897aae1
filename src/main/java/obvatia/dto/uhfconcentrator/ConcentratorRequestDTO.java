package obvatia.dto.uhfconcentrator;

/**
 * A concentrator asking for its configuration tells where it can be reached.
 */
public class ConcentratorRequestDTO extends UhfBasicRequestDTO {
	/**
	 * Changing this value breaks reading forms that were serialized with the old one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Where the concentrator can be reached. Port 0 means the field was not sent.
	 */
	private String hostName;
	private int httpPortNumber;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHttpPortNumber() {
		return httpPortNumber;
	}

	public void setHttpPortNumber(int httpPortNumber) {
		this.httpPortNumber = httpPortNumber;
	}
}
