package obvatia.dto;

/**
 * What the web client sends to open its session: its uuid, business unit and workstation.
 */
public class AngularSessionInfoDTO {

	private String uuid;
	/**
	 * Zero when the client sends no business unit, since long defaults to 0.
	 */
	private long businessUnitID;
	/**
	 * Zero when the client sends no workstation.
	 */
	private long workstationID;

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
