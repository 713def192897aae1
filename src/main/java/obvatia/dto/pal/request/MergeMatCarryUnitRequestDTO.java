package obvatia.dto.pal.request;

/**
 * The mat carry unit whose mats move to the current one.
 */
public class MergeMatCarryUnitRequestDTO extends PALBasicRequestDTO {

	private long matCarryUnitID;
	/**
	 * The unit that gives up its mats, while matCarryUnitID receives them. Swapping the two
	 * reverses the merge.
	 */
	private long mergeMatCarryUnitID;

	public long getMatCarryUnitID() {
		return matCarryUnitID;
	}

	public void setMatCarryUnitID(long matCarryUnitID) {
		this.matCarryUnitID = matCarryUnitID;
	}

	public long getMergeMatCarryUnitID() {
		return mergeMatCarryUnitID;
	}

	public void setMergeMatCarryUnitID(long mergeMatCarryUnitID) {
		this.mergeMatCarryUnitID = mergeMatCarryUnitID;
	}
}
