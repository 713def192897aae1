/*
 * Holds one route's planning summary: control and route IDs, a driving date, day name, route
 * number and description, and two capacities. The constructor runs fillDefaultValues, which gives
 * IDs and drivingDate -1, texts null and numbers 0.
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;

public class TruckLoadManagerRouteInfo implements Serializable{

    private long routeControlID;

    /**
     * Stored as a long; this class neither converts nor checks it, and -1 marks the default.
     */
    private long drivingDate;

    private String dayName;

    private long routeID;

    /**
     * Typed long here, while TruckLoadRouteDetails keeps routeNumber as an int, so copying from
     * this class to that one needs a narrowing cast.
     */
    private long routeNumber;

    private String routeDescription;

    private int truckCapacity;

    /**
     * Kept independent of truckCapacity; nothing here compares the two or keeps neededCapacity
     * within truckCapacity.
     */
    private int neededCapacity;

    public TruckLoadManagerRouteInfo(){
        this.fillDefaultValues();
    }

    /**
     * routeNumber resets to 0, not -1 like the IDs, so 0 rather than -1 marks an unset number.
     */
    public void fillDefaultValues(){
        this.routeControlID = -1;

        this.drivingDate = -1;

        this.dayName = null;

        this.routeID = -1;

        // A reset leaves routeNumber at 0; a real route numbered 0 cannot be told apart from the
        // default.
        this.routeNumber = 0;

        this.routeDescription = null;

        this.truckCapacity = 0;

        this.neededCapacity = 0;
    }

    public long getRouteControlID(){
        return this.routeControlID;
    }

    public void setRouteControlID(long routeControlID){
        this.routeControlID = routeControlID;
    }

    public long getDrivingDate(){
        return this.drivingDate;
    }

    public void setDrivingDate(long drivingDate){
        this.drivingDate = drivingDate;
    }

    public String getDayName(){
        return this.dayName;
    }

    public void setDayName(String dayName){
        this.dayName = dayName;
    }

    public long getRouteID(){
        return this.routeID;
    }

    public void setRouteID(long routeID){
        this.routeID = routeID;
    }

    public long getRouteNumber(){
        return this.routeNumber;
    }

    public void setRouteNumber(long routeNumber){
        this.routeNumber = routeNumber;
    }

    public String getRouteDescription(){
        return this.routeDescription;
    }

    public void setRouteDescription(String routeDescription){
        this.routeDescription = routeDescription;
    }

    public int getTruckCapacity(){
        return this.truckCapacity;
    }

    public void setTruckCapacity(int truckCapacity){
        this.truckCapacity = truckCapacity;
    }

    public int getNeededCapacity(){
        return this.neededCapacity;
    }

    public void setNeededCapacity(int neededCapacity){
        this.neededCapacity = neededCapacity;
    }

}
