/*
 * Plain bean that holds a workstation's numeric id and code, together with the numeric ids of its
 * plant and business unit. It is filled and read only through its setters and getters and has no
 * other logic.
 */
package obvatia.rest.gateway.dtos;

/**
 * The workstation the API gateway opens its sessions on, with its plant and business unit.
 */
public class GatewaySessionWorkstationDTO {

	/**
	 * All three ids are primitive long, so an id that was never set reads as 0 rather than null. A
	 * reader cannot tell a missing id from a zero one.
	 */
	private long workstationID;
	private String workstationCode;
	private long plantID;
	private long businessUnitID;

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}
}
