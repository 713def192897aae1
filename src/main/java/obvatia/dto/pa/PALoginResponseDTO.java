package obvatia.dto.pa;

/**
 * Answer to the login of the packing assistant: the session the app works in, its user, business
 * unit and plant; the error code is "OK" on success.
 */
public class PALoginResponseDTO {

	/**
	 * Check this first: the rest of the answer describes a logged-in session only when it is "OK".
	 */
	private String errorCode;
	private String sessionUUID;
	private PASystemUserDTO systemUser;
	/**
	 * Business unit and plant come as codes, not IDs like the user's.
	 */
	private String businessUnitCode;
	private String plantCode;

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

	public PASystemUserDTO getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(PASystemUserDTO systemUser) {
		this.systemUser = systemUser;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
}
