package obvatia.dto.pal.request;

/**
 * A mat of another carry unit to move to the current mat carry unit.
 */
public class AssignFromDifferentCarryUnitRequestDTO extends PALBasicRequestDTO {

	/**
	 * The carry unit the mat goes to; the one it leaves comes back in the answer.
	 */
	private long matCarryUnitID;
	private long uniqueItemID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
