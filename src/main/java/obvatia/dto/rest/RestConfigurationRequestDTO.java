package obvatia.dto.rest;

/**
 * The business unit and workstation a web app chose after a login that asked for its configuration.
 */
public class RestConfigurationRequestDTO extends RestBasicRequestDTO {

	/**
	 * uuid names the browser, as in the login that asked for this configuration.
	 */
	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
