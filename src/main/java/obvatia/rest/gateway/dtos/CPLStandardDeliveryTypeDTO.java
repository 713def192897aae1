/*
 * Holds one standard-delivery entry inside CPLStandardDeliveryRequestDTO. It names its consumption
 * point through a nested department and distribution point pair, and it carries packing,
 * transport, return, zero-line, correction and weighing settings. It is a serializable bean with
 * getter and setter pairs and no logic, so every field is boxed and may be null.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class CPLStandardDeliveryTypeDTO implements Serializable {

    /**
     * The nested block's department and distribution point numbers are primitives, so they read as
     * 0 when the block exists but leaves them out.
     */
    private ConsumptionPointDeliveryTypeDTO consumptionPointDelivery;
    /**
     * Raw nullable Long, with no conversion or range check in this class.
     */
    private Long lastPackingDate;
    private String transportArticleCode;
    private String plantDepartmentCode;
    private Boolean deliverSterile;
    /**
     * A Short holds at most 32767, so larger counts don't fit this field.
     */
    private Short numberOfTransportArticles;
    /**
     * Free String with no format enforced here.
     */
    private String truckLoadPosition;
    private Boolean cleanReturn;
    /**
     * This flag and the two correction flags below are independent boxed Booleans; null is
     * distinct from false, and no default is applied.
     */
    private Boolean generateZeroLines;
    private Boolean correctShortages;
    private Boolean correctOverDeliveries;
    /**
     * The flag and the code below sit side by side; this class does not require the code to be set
     * when the flag is true.
     */
    private Boolean specificWeighingCategory;
    private String specificWeighingCategoryCode;

    public ConsumptionPointDeliveryTypeDTO getConsumptionPointDelivery() {
        return consumptionPointDelivery;
    }

    public void setConsumptionPointDelivery(ConsumptionPointDeliveryTypeDTO consumptionPointDelivery) {
        this.consumptionPointDelivery = consumptionPointDelivery;
    }

    public Long getLastPackingDate() {
        return lastPackingDate;
    }

    public void setLastPackingDate(Long lastPackingDate) {
        this.lastPackingDate = lastPackingDate;
    }

    public String getTransportArticleCode() {
        return transportArticleCode;
    }

    public void setTransportArticleCode(String transportArticleCode) {
        this.transportArticleCode = transportArticleCode;
    }

    public String getPlantDepartmentCode() {
        return plantDepartmentCode;
    }

    public void setPlantDepartmentCode(String plantDepartmentCode) {
        this.plantDepartmentCode = plantDepartmentCode;
    }

    public Boolean getDeliverSterile() {
        return deliverSterile;
    }

    public void setDeliverSterile(Boolean deliverSterile) {
        this.deliverSterile = deliverSterile;
    }

    public Short getNumberOfTransportArticles() {
        return numberOfTransportArticles;
    }

    public void setNumberOfTransportArticles(Short numberOfTransportArticles) {
        this.numberOfTransportArticles = numberOfTransportArticles;
    }

    public String getTruckLoadPosition() {
        return truckLoadPosition;
    }

    public void setTruckLoadPosition(String truckLoadPosition) {
        this.truckLoadPosition = truckLoadPosition;
    }

    public Boolean getCleanReturn() {
        return cleanReturn;
    }

    public void setCleanReturn(Boolean cleanReturn) {
        this.cleanReturn = cleanReturn;
    }

    public Boolean getGenerateZeroLines() {
        return generateZeroLines;
    }

    public void setGenerateZeroLines(Boolean generateZeroLines) {
        this.generateZeroLines = generateZeroLines;
    }

    public Boolean getCorrectShortages() {
        return correctShortages;
    }

    public void setCorrectShortages(Boolean correctShortages) {
        this.correctShortages = correctShortages;
    }

    public Boolean getCorrectOverDeliveries() {
        return correctOverDeliveries;
    }

    public void setCorrectOverDeliveries(Boolean correctOverDeliveries) {
        this.correctOverDeliveries = correctOverDeliveries;
    }

    public Boolean getSpecificWeighingCategory() {
        return specificWeighingCategory;
    }

    public void setSpecificWeighingCategory(Boolean specificWeighingCategory) {
        this.specificWeighingCategory = specificWeighingCategory;
    }

    public String getSpecificWeighingCategoryCode() {
        return specificWeighingCategoryCode;
    }

    public void setSpecificWeighingCategoryCode(String specificWeighingCategoryCode) {
        this.specificWeighingCategoryCode = specificWeighingCategoryCode;
    }

}
