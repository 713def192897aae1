/*
 * A persistent record of two workstation ids, a "by" one and a "from" one, together with the from
 * workstation's code and description kept as plain strings.
 */
package obvatia.bl.peripheralagent;

import obvatia.bl.PersistentObject;

public class RemotePeripheralAgentUse extends PersistentObject {
	/**
	 * These are plain longs rather than Workstation references, so nothing here loads or checks
	 * the workstations, and an id that was never set reads as 0.
	 */
	private long byWorkstationId;
	private long fromWorkstationId;
	/**
	 * These strings are set separately from fromWorkstationId, and nothing here keeps them matched
	 * to the workstation that id names.
	 */
	private String fromWorkstationDescription;
	private String fromWorkstationCode;

	public RemotePeripheralAgentUse() {
	}

	public RemotePeripheralAgentUse(long id) {
		super(id);
	}

	public long getByWorkstationId() {
		return byWorkstationId;
	}

	public void setByWorkstationId(long byWorkstationId) {
		this.byWorkstationId = byWorkstationId;
	}

	public long getFromWorkstationId() {
		return fromWorkstationId;
	}

	public void setFromWorkstationId(long fromWorkstationId) {
		this.fromWorkstationId = fromWorkstationId;
	}

	public String getFromWorkstationDescription() {
		return fromWorkstationDescription;
	}

	public void setFromWorkstationDescription(String fromWorkstationDescription) {
		this.fromWorkstationDescription = fromWorkstationDescription;
	}

	public String getFromWorkstationCode() {
		return fromWorkstationCode;
	}

	public void setFromWorkstationCode(String fromWorkstationCode) {
		this.fromWorkstationCode = fromWorkstationCode;
	}
}
