/*
 * Request body for creating or changing a distribution point under a department, extending the
 * common gateway request fields. It is a plain mutable bean: each field has a getter and a setter,
 * and nothing is validated or defaulted. Every field is a reference type, so any of them can be
 * null when not supplied. Each of the two remarks sits next to its own end-date field.
 */
package obvatia.rest.gateway.dtos;

public class AddModifyDistributionPointRequestDTO extends GatewayRequestDTO {

    /**
     * The department number and the distribution point number are both boxed Longs, so an absent
     * value reads as null rather than 0.
     */
    private Long departmentNumber;
    private Long distributionPointNumber;
    /**
     * Kept as a String, unlike the numeric distributionPointNumber, so it can hold values with
     * letters or leading zeros.
     */
    private String legacyDistributionPointNumber;
    private String description;
    private String costCenterCode;
    private String deliveryPointCode;
    /**
     * Boxed Boolean: null, true and false are three distinct states, and no default of true or
     * false is applied here.
     */
    private Boolean active;
    private String proofOfVisitBarcode;
    private String remarkOnPackingNote;
    /**
     * Sits beside remarkOnPackingNote and is held as a raw Long, with no conversion or range check
     * in this class.
     */
    private Long packRemarkEndDate;
    private String remarkOnDeliveryNote;
    /**
     * Sits beside remarkOnDeliveryNote and, like the packing remark date, is kept as a raw Long
     * with no conversion or check.
     */
    private Long deliverRemarkEndDate;
    private String driverInstructions;

    public Long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(Long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public Long getDistributionPointNumber() {
        return distributionPointNumber;
    }

    public void setDistributionPointNumber(Long distributionPointNumber) {
        this.distributionPointNumber = distributionPointNumber;
    }

    public String getLegacyDistributionPointNumber() {
        return legacyDistributionPointNumber;
    }

    public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
        this.legacyDistributionPointNumber = legacyDistributionPointNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCostCenterCode() {
        return costCenterCode;
    }

    public void setCostCenterCode(String costCenterCode) {
        this.costCenterCode = costCenterCode;
    }

    public String getDeliveryPointCode() {
        return deliveryPointCode;
    }

    public void setDeliveryPointCode(String deliveryPointCode) {
        this.deliveryPointCode = deliveryPointCode;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getProofOfVisitBarcode() {
        return proofOfVisitBarcode;
    }

    public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
        this.proofOfVisitBarcode = proofOfVisitBarcode;
    }

    public String getRemarkOnPackingNote() {
        return remarkOnPackingNote;
    }

    public void setRemarkOnPackingNote(String remarkOnPackingNote) {
        this.remarkOnPackingNote = remarkOnPackingNote;
    }

    public Long getPackRemarkEndDate() {
        return packRemarkEndDate;
    }

    public void setPackRemarkEndDate(Long packRemarkEndDate) {
        this.packRemarkEndDate = packRemarkEndDate;
    }

    public String getRemarkOnDeliveryNote() {
        return remarkOnDeliveryNote;
    }

    public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
        this.remarkOnDeliveryNote = remarkOnDeliveryNote;
    }

    public Long getDeliverRemarkEndDate() {
        return deliverRemarkEndDate;
    }

    public void setDeliverRemarkEndDate(Long deliverRemarkEndDate) {
        this.deliverRemarkEndDate = deliverRemarkEndDate;
    }

    public String getDriverInstructions() {
        return driverInstructions;
    }

    public void setDriverInstructions(String driverInstructions) {
        this.driverInstructions = driverInstructions;
    }

}
