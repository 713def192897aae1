package obvatia.bl;

/**
 * The server version, as GET /monitoring/version returns it.
 */
public class VersionDto {
	/**
	 * Null until set; the text is returned as it was set.
	 */
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
