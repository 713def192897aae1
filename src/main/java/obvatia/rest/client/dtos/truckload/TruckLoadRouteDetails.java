/*
 * Holds a route's full load state for display or transfer: route and control IDs, delivery date,
 * start times, truck and driver, capacities, weights and three status values. It has no
 * constructor or defaults method, so unset numbers read 0 and unset references read null, unlike
 * the -1 defaults used by TruckLoadManagerRouteInfo.
 */
package obvatia.rest.client.dtos.truckload;

import obvatia.bl.truckload.TruckLoadRouteStatus;

import java.io.Serializable;

public class TruckLoadRouteDetails implements Serializable {

    private long routeControlID;

    /**
     * Kept as a raw long; any date conversion happens outside this class.
     */
    private long deliveryDate;

    private String dayName;

    /**
     * One of two start times; routeControlStartTime is a separate field, and no rule ties the two
     * together.
     */
    private long routeStartTime;

    private long routeID;

    /**
     * An int here, while TruckLoadManagerRouteInfo stores routeNumber as a long.
     */
    private int routeNumber;

    private String routeDescription;

    /**
     * Typed with the business-layer TruckLoadRouteStatus, and null until set. Java serialization
     * of this object also writes this value, so its type must be serializable as well.
     */
    private TruckLoadRouteStatus status;

    private String truckCode;

    private String truckDescription;

    private String driver;

    private int truckCapacity;

    /**
     * Not derived from truckCapacity; the two are set separately and no limit is checked.
     */
    private int neededCapacity;

    private int notesToPack;

    /**
     * Both weights are plain doubles with no unit or rounding applied here; nothing keeps
     * actualWeight at or below maxWeight.
     */
    private double actualWeight;

    private double maxWeight;

    /**
     * Held as a bare int alongside the typed status field; nothing here maps one onto the other.
     */
    private int truckLoadStatus;

    private long routeControlStartTime;

    /**
     * Another plain int status, separate from both status and truckLoadStatus.
     */
    private int packingStatus;

    public long getRouteControlID() {
        return this.routeControlID;
    }

    public void setRouteControlID(long routeControlID) {
        this.routeControlID = routeControlID;
    }

    public long getDeliveryDate() {
        return this.deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDayName() {
        return this.dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public long getRouteID() {
        return this.routeID;
    }

    public void setRouteID(long routeID) {
        this.routeID = routeID;
    }

    public int getRouteNumber() {
        return this.routeNumber;
    }

    public void setRouteNumber(int routeNumber) {
        this.routeNumber = routeNumber;
    }

    public String getRouteDescription() {
        return this.routeDescription;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public TruckLoadRouteStatus getStatus() {
        return this.status;
    }

    public void setStatus(TruckLoadRouteStatus status) {
        this.status = status;
    }

    public String getTruckCode() {
        return this.truckCode;
    }

    public void setTruckCode(String truckCode) {
        this.truckCode = truckCode;
    }

    public String getTruckDescription() {
        return this.truckDescription;
    }

    public void setTruckDescription(String truckDescription) {
        this.truckDescription = truckDescription;
    }

    public String getDriver() {
        return this.driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getTruckCapacity() {
        return this.truckCapacity;
    }

    public void setTruckCapacity(int truckCapacity) {
        this.truckCapacity = truckCapacity;
    }

    public int getNeededCapacity() {
        return this.neededCapacity;
    }

    public void setNeededCapacity(int neededCapacity) {
        this.neededCapacity = neededCapacity;
    }

    public int getNotesToPack() {
        return this.notesToPack;
    }

    public void setNotesToPack(int notesToPack) {
        this.notesToPack = notesToPack;
    }

    public double getActualWeight() {
        return this.actualWeight;
    }

    public void setActualWeight(double actualWeight) {
        this.actualWeight = actualWeight;
    }

    public double getMaxWeight() {
        return this.maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public int getTruckLoadStatus() {
        return this.truckLoadStatus;
    }

    public void setTruckLoadStatus(int truckLoadStatus) {
        this.truckLoadStatus = truckLoadStatus;
    }


    public int getPackingStatus() {
        return this.packingStatus;
    }

    public void setPackingStatus(int packingStatus) {
        this.packingStatus = packingStatus;
    }

    public long getRouteStartTime() {
        return this.routeStartTime;
    }

    public void setRouteStartTime(long routeStartTime) {
        this.routeStartTime = routeStartTime;
    }

    public long getRouteControlStartTime() {
        return this.routeControlStartTime;
    }

    public void setRouteControlStartTime(long routeControlStartTime) {
        this.routeControlStartTime = routeControlStartTime;
    }

}
