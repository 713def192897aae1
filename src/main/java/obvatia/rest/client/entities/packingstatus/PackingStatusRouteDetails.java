/*
 * Summarizes packing progress for one route on a delivery date. It holds the route's identity and
 * description, and a deadline given as a day code, description, sort value and flag. It also holds
 * note counts, the customers and weight still to pack, and a progress sort value. It mirrors
 * PackingStatusCustomerRouteDetails, but route and deadline data replace the customer and stop
 * fields, and customersToPack is added. Instances are built empty, filled through setters, and can
 * be passed on through Java serialization.
 */
package obvatia.rest.client.entities.packingstatus;

import obvatia.rest.client.dtos.DeadlineDetailsFlags;

import java.io.Serializable;

public class PackingStatusRouteDetails implements Serializable {

    private long deliveryDate;
    private long routeControlID;
    private int routeNumber;
    private String routeDescription;
    private String deadlineDayCode;
    private String deadlineDayDescription;
    private long deadlineSort;
    /**
     * deadlineFlag holds a DeadlineDetailsFlags from the dtos package, so Java serialization of
     * this class needs that type to be serializable whenever the field is non-null.
     */
    private DeadlineDetailsFlags deadlineFlag;
    private int completedNotes;
    private int totalNotes;
    private double progressSort;
    private int notesToPack;
    private int notesParked;
    private int customersToPack;
    private double weightToPack;

    /**
     * Calls fillDefaultValues so the identifiers start at -1 and the deadline flag at NO_FLAG,
     * instead of 0 and null.
     */
    public PackingStatusRouteDetails() {
        fillDefaultValues();
    }

    /**
     * Route identity and deadlineSort start at -1, text fields at null, counts and weight at 0,
     * and deadlineFlag at NO_FLAG. getDeadlineFlag therefore returns a non-null value until
     * setDeadlineFlag is given null.
     */
    private void fillDefaultValues() {
        deliveryDate = -1L;
        routeControlID = -1L;
        routeNumber = -1;
        routeDescription = null;
        deadlineDayCode = null;
        deadlineDayDescription = null;
        deadlineSort = -1L;
        deadlineFlag = DeadlineDetailsFlags.NO_FLAG;
        completedNotes = 0;
        totalNotes = 0;
        progressSort = 0D;
        notesToPack = 0;
        notesParked = 0;
        customersToPack = 0;
        weightToPack = 0D;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public long getRouteControlID() {
        return routeControlID;
    }

    public void setRouteControlID(long routeControlID) {
        this.routeControlID = routeControlID;
    }

    public int getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(int routeNumber) {
        this.routeNumber = routeNumber;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public String getDeadlineDayCode() {
        return deadlineDayCode;
    }

    public void setDeadlineDayCode(String deadlineDayCode) {
        this.deadlineDayCode = deadlineDayCode;
    }

    public String getDeadlineDayDescription() {
        return deadlineDayDescription;
    }

    public void setDeadlineDayDescription(String deadlineDayDescription) {
        this.deadlineDayDescription = deadlineDayDescription;
    }

    public long getDeadlineSort() {
        return deadlineSort;
    }

    public void setDeadlineSort(long deadlineSort) {
        this.deadlineSort = deadlineSort;
    }

    public DeadlineDetailsFlags getDeadlineFlag() {
        return deadlineFlag;
    }

    /**
     * Accepts null, and no code in this class puts NO_FLAG back, so a caller that passes null must
     * handle a null flag on later reads.
     */
    public void setDeadlineFlag(DeadlineDetailsFlags deadlineFlag) {
        this.deadlineFlag = deadlineFlag;
    }

    public int getCompletedNotes() {
        return completedNotes;
    }

    public void setCompletedNotes(int completedNotes) {
        this.completedNotes = completedNotes;
    }

    public int getTotalNotes() {
        return totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
    }

    public double getProgressSort() {
        return progressSort;
    }

    public void setProgressSort(double progressSort) {
        this.progressSort = progressSort;
    }

    public int getNotesToPack() {
        return notesToPack;
    }

    public void setNotesToPack(int notesToPack) {
        this.notesToPack = notesToPack;
    }

    public int getNotesParked() {
        return notesParked;
    }

    public void setNotesParked(int notesParked) {
        this.notesParked = notesParked;
    }

    public int getCustomersToPack() {
        return customersToPack;
    }

    public void setCustomersToPack(int customersToPack) {
        this.customersToPack = customersToPack;
    }

    public double getWeightToPack() {
        return weightToPack;
    }

    public void setWeightToPack(double weightToPack) {
        this.weightToPack = weightToPack;
    }
}
