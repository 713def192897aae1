/*
 * A child row that links a sorting cabinet box and a unique residential item by their raw IDs
 * rather than by object references, with a one-character dbFlag read through IPOChild.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A unique residential item lying in a box of a sorting cabinet.
 */
public class SortingCabinetBoxContents extends PersistentObject implements IPOChild {
	/**
	 * Raw long IDs that read 0 until set; sortingCabinetBoxID points back to the owning box.
	 */
	private long sortingCabinetBoxID;
	private long uniqueResidentialItemID;
	private char dbFlag;

	public SortingCabinetBoxContents() {
	}

	public SortingCabinetBoxContents(long id) {
		super(id);
	}

	public long getSortingCabinetBoxID() {
		return sortingCabinetBoxID;
	}

	public void setSortingCabinetBoxID(long sortingCabinetBoxID) {
		this.sortingCabinetBoxID = sortingCabinetBoxID;
	}

	public long getUniqueResidentialItemID() {
		return uniqueResidentialItemID;
	}

	public void setUniqueResidentialItemID(long uniqueResidentialItemID) {
		this.uniqueResidentialItemID = uniqueResidentialItemID;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
