package obvatia.dto.pal.request;

/**
 * A mat to put on the current mat carry unit, which takes the usage given (1 customer mats, 2 stock mats).
 */
public class AssignMatAndChangeUsageRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;
	private long uniqueItemID;
	/**
	 * Only 1 or 2 have a meaning, but the int takes any value and reads 0 when unset.
	 */
	private int matUsage;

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

	public int getMatUsage() {
		return matUsage;
	}

	public void setMatUsage(int matUsage) {
		this.matUsage = matUsage;
	}
}
