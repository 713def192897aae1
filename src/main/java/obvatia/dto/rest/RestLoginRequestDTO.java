package obvatia.dto.rest;

/**
 * Login of a web app: the system user and password, the uuid of the browser and the business unit
 * and workstation it was configured with before (0 when not configured yet).
 */
public class RestLoginRequestDTO {

	/**
	 * Does not extend RestBasicRequestDTO: it has no system user ID, only the user name and
	 * password.
	 */
	private String userName;
	private String password;
	private String uuid;
	/**
	 * 0 in businessUnitID or workstationID means not configured yet. Primitive longs also read 0
	 * until set.
	 */
	private long businessUnitID;
	private long workstationID;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
