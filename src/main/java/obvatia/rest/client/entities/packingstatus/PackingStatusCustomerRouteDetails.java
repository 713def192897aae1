/*
 * Holds one customer stop's packing figures for a route on a delivery date: identifiers, note
 * counts, a sort value and the weight still to pack. Callers build it with the no-argument
 * constructor and fill it through setters. No method derives one field from another, so
 * totalNotes, completedNotes, notesToPack and notesParked agree only as far as the values passed
 * in agree. Being Serializable, an instance can be written whole with Java serialization.
 */
package obvatia.rest.client.entities.packingstatus;

import java.io.Serializable;

public class PackingStatusCustomerRouteDetails implements Serializable {

    private long deliveryDate;
    private long routeControlID;
    private int stopNumber;
    private long customerID;
    private long customerNumber;
    private String customerName;
    private int completedNotes;
    private int totalNotes;
    private double progressSort;
    private int notesToPack;
    private int notesParked;
    private double weightToPack;

    /**
     * Runs fillDefaultValues so every instance starts from the same known state, rather than from
     * Java's zero defaults for the identifiers.
     */
    public PackingStatusCustomerRouteDetails() {
        fillDefaultValues();
    }

    /**
     * Identifiers and the stop number start at -1; counts, the sort value and the weight start at
     * 0. The null and zero assignments match Java field defaults, so only the -1 values change
     * what a new instance holds.
     */
    private void fillDefaultValues() {
        deliveryDate = -1L;
        routeControlID = -1L;
        stopNumber = -1;
        customerID = -1L;
        customerNumber = -1L;
        customerName = null;
        completedNotes = 0;
        totalNotes = 0;
        progressSort = 0D;
        notesToPack = 0;
        notesParked = 0;
        // weightToPack is a double but is given the int literal 0, which widens to 0.0.
        weightToPack = 0;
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

    public int getStopNumber() {
        return stopNumber;
    }

    public void setStopNumber(int stopNumber) {
        this.stopNumber = stopNumber;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public long getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(long customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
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

    public double getWeightToPack() {
        return weightToPack;
    }

    public void setWeightToPack(double weightToPack) {
        this.weightToPack = weightToPack;
    }
}
