/*
 * Carries only the ID of a mat carry unit, on top of the fields inherited from the base request
 * type.
 */
package obvatia.dto.pal.request;

public class MarkReadyForShipmentRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}
}
