package obvatia.bl.scan;

import java.io.Serializable;

/**
 * The size and finishing method of the garment an emblem was put on.
 */
public class DTOUniqueItemForEmblem implements Serializable {

	/**
	 * The -1 initializers are always overwritten by the only constructor, so every instance
	 * carries exactly the IDs that were passed in.
	 */
	private long sizeDefinitionID = -1;
	private long finishingMethodID = -1;

	public DTOUniqueItemForEmblem(long sizeDefinitionID, long finishingMethodID) {
		this.sizeDefinitionID = sizeDefinitionID;
		this.finishingMethodID = finishingMethodID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}
}
