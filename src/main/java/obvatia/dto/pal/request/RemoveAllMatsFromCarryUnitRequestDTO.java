/*
 * Carries only the ID of the mat carry unit to act on, besides the inherited request fields.
 */
package obvatia.dto.pal.request;

public class RemoveAllMatsFromCarryUnitRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}
}
