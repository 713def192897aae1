package obvatia.dto.rere.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned residential item with the flags the operator confirmed (handled): they come off the item.
 */
public class REREProcessResidentialScanRequestDTO extends REREBasicRequestDTO {

	private long uniqueItemID;
	/**
	 * The list holds boxed Longs and starts empty; an empty list confirms no flags, so none come
	 * off.
	 */
	private List<Long> confirmedFlagIDs = new ArrayList<>();

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public List<Long> getConfirmedFlagIDs() {
		return confirmedFlagIDs;
	}

	public void setConfirmedFlagIDs(List<Long> confirmedFlagIDs) {
		this.confirmedFlagIDs = confirmedFlagIDs;
	}
}
