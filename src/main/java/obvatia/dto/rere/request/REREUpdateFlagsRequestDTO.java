/*
 * Pairs an item ID with a list of flag IDs on top of the inherited user, business unit and
 * workstation fields.
 */
package obvatia.dto.rere.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The flags the residential item is to have.
 */
public class REREUpdateFlagsRequestDTO extends REREBasicRequestDTO {

	private long uniqueItemID;
	/**
	 * Holds boxed Longs, so the list can contain null or repeated IDs; nothing here rejects them.
	 */
	private List<Long> flagIDs = new ArrayList<>();

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public List<Long> getFlagIDs() {
		return flagIDs;
	}

	public void setFlagIDs(List<Long> flagIDs) {
		this.flagIDs = flagIDs;
	}
}
