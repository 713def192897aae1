/*
 * A plain, non-persistent holder of a workstation's id, code and description; unlike the
 * PersistentObject classes, it keeps the id as an ordinary field.
 */
package obvatia.bl.peripheralagent;

public class LinkedWorkstationDTO {
	private long workstationID;
	private String code;
	private String description;

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
