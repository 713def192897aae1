/*
 * Asks for the mats in one carry unit, named by the key that MslMatCarryUnitDTO carries.
 */
package obvatia.dto.msl.request;

public class MSLMatForCarryUnitContentRequestDTO extends MSLBasicRequestDTO {

	private long matCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}
}
