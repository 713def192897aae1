package obvatia.dto.bpa.response;

/**
 * Answer to the login of the bulk packing assistant: the session the app works in and its user and
 * business unit; the error code is "OK", or "998" for an app version the server does not work
 * with.
 */
public class BPASystemUserResponseDTO {

	private String errorCode;
	/**
	 * When the error code is not "OK", this and the other fields may be left unset (null or 0).
	 */
	private String sessionUUID;
	private long systemUserID;
	private String fullName;
	private String businessUnitCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}
}
