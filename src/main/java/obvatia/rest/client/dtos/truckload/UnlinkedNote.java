/*
 * Describes one unlinked packing note for listing: its ID and number, days late, customer and
 * department, container identity and type, weight, fill rate and a product list. With no
 * constructor, numbers start at 0 and strings at null.
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;

public class UnlinkedNote implements Serializable {

    /**
     * The ID and packingNoteNumber are separate longs; setting one never changes the other.
     */
    private long packingNoteID;

    private long packingNoteNumber;

    /**
     * Accepts any int; negative values are not rejected.
     */
    private int daysLate;

    private String customerName;

    private String departmentDescription;

    /**
     * A String, unlike the long IDs above, so any format is kept as given.
     */
    private String containerPrimaryID;

    private String containerType;

    private double weight;

    /**
     * A plain int with no range check, so values outside 0–100 are stored as given.
     */
    private int fillRate;

    /**
     * The whole product list is held as a single String, not a collection; any splitting is left
     * to the reader.
     */
    private String productList;

    public long getPackingNoteID() {
        return this.packingNoteID;
    }

    public void setPackingNoteID(long packingNoteID) {
        this.packingNoteID = packingNoteID;
    }

    public long getPackingNoteNumber() {
        return this.packingNoteNumber;
    }

    public int getDaysLate() {
        return daysLate;
    }

    public void setDaysLate(int daysLate) {
        this.daysLate = daysLate;
    }

    public void setPackingNoteNumber(long packingNoteNumber) {
        this.packingNoteNumber = packingNoteNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDepartmentDescription() {
        return departmentDescription;
    }

    public void setDepartmentDescription(String departmentDescription) {
        this.departmentDescription = departmentDescription;
    }

    public String getContainerPrimaryID() {
        return containerPrimaryID;
    }

    public void setContainerPrimaryID(String containerPrimayID) {
        this.containerPrimaryID = containerPrimayID;
    }

    public String getContainerType() {
        return containerType;
    }

    public void setContainerType(String containerType) {
        this.containerType = containerType;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getFillRate() {
        return fillRate;
    }

    public void setFillRate(int fillRate) {
        this.fillRate = fillRate;
    }

    public String getProductList() {
        return productList;
    }

    public void setProductList(String productList) {
        this.productList = productList;
    }
}
