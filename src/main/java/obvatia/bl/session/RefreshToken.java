package obvatia.bl.session;

/**
 * A refresh token handed to a REST client: its value, the application it was issued for, its
 * expiry time (epoch milliseconds) and the system user who owns it.
 */
public class RefreshToken {

	/**
	 * All fields are plain properties. An expiry time or owner that was never set reads as 0.
	 */
	private String value;
	private String application;
	private long expiryTime;
	private long ownerSystemUserID;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public long getOwnerSystemUserID() {
		return ownerSystemUserID;
	}

	public void setOwnerSystemUserID(long ownerSystemUserID) {
		this.ownerSystemUserID = ownerSystemUserID;
	}
}
