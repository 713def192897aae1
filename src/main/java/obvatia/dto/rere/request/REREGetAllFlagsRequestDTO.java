/*
 * Adds one item ID, 0 until set, to the user, business unit and workstation inherited through
 * REREBasicRequestDTO.
 */
package obvatia.dto.rere.request;

public class REREGetAllFlagsRequestDTO extends REREBasicRequestDTO {

	private long uniqueItemID;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
