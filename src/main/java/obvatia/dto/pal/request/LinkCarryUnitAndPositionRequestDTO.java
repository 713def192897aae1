/*
 * Names a mat carry unit and a position by ID, on top of the request fields inherited from the
 * base request type.
 */
package obvatia.dto.pal.request;

public class LinkCarryUnitAndPositionRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;
	private long positionID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getPositionID() {
		return positionID;
	}

	public void setPositionID(long positionID) {
		this.positionID = positionID;
	}
}
