package obvatia.dto.eca.request;

/**
 * A cart (container) scanned at the customer by the exchange cart assistant.
 */
public class ECAScanContainerRequestDTO {

	/**
	 * Unknown codes are answered with "ECA001".
	 */
	private String containerIDCode;

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}
}
