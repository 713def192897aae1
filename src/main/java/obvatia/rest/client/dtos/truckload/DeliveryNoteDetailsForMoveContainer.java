/*
 * Carries one packing note's summary for a container move: note number, customer, delivery point
 * and two link counts. The no-argument constructor calls fillDefaultValues, so a fresh instance
 * holds -1 in the numeric IDs, null in the texts and 0 in the counts rather than Java's plain zero
 * defaults.
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;

public class DeliveryNoteDetailsForMoveContainer implements Serializable {
    private long packingNoteNumber;

    private long customerID;

    private String customerName;

    private long deliveryPointID;

    private String deliveryPointDescription;

    private int numberOfLinkedContainers;

    /**
     * Counts only other packing notes, as the name says; nothing here checks it against
     * numberOfLinkedContainers or against the IDs.
     */
    private int numberOfOtherLinkedPackingNotes;

    /**
     * Delegates to fillDefaultValues so that construction and a later reset give the same starting
     * state.
     */
    public DeliveryNoteDetailsForMoveContainer() {
        fillDefaultValues();
    }

    /**
     * Public, so a caller can reuse an instance by resetting it. A reset customerID reads -1,
     * which stays distinct from a stored ID of 0, while the counts go back to 0.
     */
    public void fillDefaultValues() {
        this.packingNoteNumber = -1;

        this.customerID = -1;

        this.customerName = null;

        this.deliveryPointID = -1;

        this.deliveryPointDescription = null;

        this.numberOfLinkedContainers = 0;

        this.numberOfOtherLinkedPackingNotes = 0;
    }


    public long getPackingNoteNumber(){
        return packingNoteNumber;
    }

    public void setPackingNoteNumber(long packingNoteNumber) {
        this.packingNoteNumber = packingNoteNumber;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public long getDeliveryPointID(){
        return deliveryPointID;
    }

    public void setDeliveryPointID(long deliveryPointID){
        this.deliveryPointID = deliveryPointID;
    }

    public String getDeliveryPointDescription(){
        return deliveryPointDescription;
    }

    public void setDeliveryPointDescription(String deliveryPointDescription){
        this.deliveryPointDescription = deliveryPointDescription;
    }

    public int getNumberOfLinkedContainers() {
        return numberOfLinkedContainers;
    }

    public void setNumberOfLinkedContainers(int numberOfLinkedContainers){
        this.numberOfLinkedContainers = numberOfLinkedContainers;
    }

    public int getNumberOfOtherLinkedPackingNotes(){
        return numberOfOtherLinkedPackingNotes;
    }

    public void setNumberOfOtherLinkedPackingNotes(int numberOfOtherLinkedPackingNotes) {
        this.numberOfOtherLinkedPackingNotes = numberOfOtherLinkedPackingNotes;
    }
}
