package obvatia.dto.rest;

/**
 * Base of the requests of the web apps (WOF, PAL, MSL, RERE) after their login: the system user,
 * business unit and workstation the app was configured with. The call runs in a session of these.
 */
public class RestBasicRequestDTO {

	/**
	 * All three IDs are primitive longs, so a field never set reads 0, not null.
	 */
	private long sysUserID;
	private long businessUnitID;
	private long workstationID;

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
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
