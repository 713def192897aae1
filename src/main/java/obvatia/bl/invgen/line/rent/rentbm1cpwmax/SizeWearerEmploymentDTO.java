/*
 * Immutable pair of a size definition ID and a wearer employment ID, usable as a hash key because
 * equality and hashing cover both IDs.
 */
package obvatia.bl.invgen.line.rent.rentbm1cpwmax;

public class SizeWearerEmploymentDTO {
	private long sizeDefinitionID;
	private long wearerEmploymentID;
	
	public SizeWearerEmploymentDTO(long sizeDefinitionID, long wearerEmploymentID) {
		super();
		this.sizeDefinitionID = sizeDefinitionID;
		this.wearerEmploymentID = wearerEmploymentID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getWearerEmploymentID() {
		return wearerEmploymentID;
	}

	@Override
	public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Each long is folded to an int by XOR of its high and low halves, as Long.hashCode does,
        // then combined with the 31 multiplier.
        result = PRIME * result + (int) (sizeDefinitionID ^ (sizeDefinitionID >>> 32));
        result = PRIME * result + (int) (wearerEmploymentID ^ (wearerEmploymentID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SizeWearerEmploymentDTO))
			return false;
		final SizeWearerEmploymentDTO other = (SizeWearerEmploymentDTO) obj;		
        return (sizeDefinitionID == other.sizeDefinitionID && wearerEmploymentID == other.wearerEmploymentID);
	}

	
	
}
