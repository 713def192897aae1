/*
 * Holds a maximum inventory, a circulating inventory and a changes-per-week count as one mutable
 * value, with equality and hashing over all three fields.
 */
package obvatia.bl.invgen.line.rent.rentbm1cpwmax;

public class MaxInventoryCircInvChangesWkDTO {
    
    private int maxInventory;
    private int circInventory;
    private int changesPerWeek;
    
    public MaxInventoryCircInvChangesWkDTO(int maxInventory, int circInventory, int changesPerWeek) {
        this.maxInventory = maxInventory;
        this.circInventory = circInventory;
        this.changesPerWeek = changesPerWeek;
    }
    
    /**
     * Leaves circInventory at 0, so the result equals a three-argument instance built with 0 for
     * that field.
     */
    public MaxInventoryCircInvChangesWkDTO(int maxInventory, int changesPerWeek) {
        this.maxInventory = maxInventory;
        this.changesPerWeek = changesPerWeek;
    }

    public int getMaxInventory() {
        return maxInventory;
    }

    public void setMaxInventory(int maxInventory) {
        this.maxInventory = maxInventory;
    }

    public int getCircInventory() {
        return circInventory;
    }

    public void setCircInventory(int circInventory) {
        this.circInventory = circInventory;
    }

    public int getChangesPerWeek() {
        return changesPerWeek;
    }

    public void setChangesPerWeek(int changesPerWeek) {
        this.changesPerWeek = changesPerWeek;
    }

    /**
     * The hash combines the three fields with the 31 multiplier; because setters can change these
     * fields, changing one after the object is stored as a hash key would leave it filed under the
     * old hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + changesPerWeek;
        result = PRIME * result + circInventory;
        result = PRIME * result + maxInventory;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof also accepts subclasses, and the fields are compared by value.
        if (!(obj instanceof MaxInventoryCircInvChangesWkDTO))
            return false;
        final MaxInventoryCircInvChangesWkDTO other = (MaxInventoryCircInvChangesWkDTO) obj;
        return changesPerWeek == other.changesPerWeek && circInventory == other.circInventory && maxInventory == other.maxInventory;
    }
    
    
}
