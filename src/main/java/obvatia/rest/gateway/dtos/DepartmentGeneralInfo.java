/*
 * Serializable block of general department settings, carried by DepartmentInfoResponseDTO as
 * generalInfo next to the main and delivery blocks. It holds one long count, three string codes
 * and four boolean switches. Every accessor stores or returns its field directly, without checks.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class DepartmentGeneralInfo implements Serializable {

    /**
     * currentOccupancy is a primitive long, so it reads 0 when never set and cannot use null to
     * signal that it is absent.
     */
    private long currentOccupancy;
    /**
     * The String codes have no default and stay null until their setters run; empty strings are
     * kept as given.
     */
    private String contactPersonCode;
    private String costCenterCode;
    /**
     * This flag and the three below it are primitive booleans that default to false; bean-style
     * access goes through the is-prefixed getters.
     */
    private boolean standardPackAmount;
    private boolean sendDelNoteToEmail;
    private boolean bulkDeliveriesDept;
    private boolean excludeFromBulkDelivery;
    private String plantDepartmentCode;

    public long getCurrentOccupancy() {
        return currentOccupancy;
    }

    public void setCurrentOccupancy(long currentOccupancy) {
        this.currentOccupancy = currentOccupancy;
    }

    public String getContactPersonCode() {
        return contactPersonCode;
    }

    public void setContactPersonCode(String contactPersonCode) {
        this.contactPersonCode = contactPersonCode;
    }

    public String getCostCenterCode() {
        return costCenterCode;
    }

    public void setCostCenterCode(String costCenterCode) {
        this.costCenterCode = costCenterCode;
    }

    public boolean isStandardPackAmount() {
        return standardPackAmount;
    }

    public void setStandardPackAmount(boolean standardPackAmount) {
        this.standardPackAmount = standardPackAmount;
    }

    public boolean isSendDelNoteToEmail() {
        return sendDelNoteToEmail;
    }

    public void setSendDelNoteToEmail(boolean sendDelNoteToEmail) {
        this.sendDelNoteToEmail = sendDelNoteToEmail;
    }

    public boolean isBulkDeliveriesDept() {
        return bulkDeliveriesDept;
    }

    public void setBulkDeliveriesDept(boolean bulkDeliveriesDept) {
        this.bulkDeliveriesDept = bulkDeliveriesDept;
    }

    public boolean isExcludeFromBulkDelivery() {
        return excludeFromBulkDelivery;
    }

    public void setExcludeFromBulkDelivery(boolean excludeFromBulkDelivery) {
        this.excludeFromBulkDelivery = excludeFromBulkDelivery;
    }

    public String getPlantDepartmentCode() {
        return plantDepartmentCode;
    }

    public void setPlantDepartmentCode(String plantDepartmentCode) {
        this.plantDepartmentCode = plantDepartmentCode;
    }
}
