/*
 * Holds the figures one route control gives the truck load assistant, all set by the caller
 * through setters; the class computes and checks nothing.
 */
package obvatia.dto.tla.response;

/**
 * Truck, driver and load figures of a route control; the error code is "OK" on success.
 */
public class TLARouteInfoResponseDTO {

	private String errorCode;
	private long routeControlID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * Truck code and description, the same pair the truck identification answer returns after a
	 * truck is scanned.
	 */
	private String truckCode;
	private String truckDescription;
	/**
	 * The driver as a single String, not an ID.
	 */
	private String driver;
	/**
	 * Truck and needed capacity are ints while the weights are doubles; nothing here compares
	 * them, so a needed capacity of 14 against a truck capacity of 12 is carried as is.
	 */
	private int truckCapacity;
	private int neededCapacity;
	/**
	 * Actual and max weight are kept side by side; any check that the actual weight stays under
	 * the max is left to the reader of this answer.
	 */
	private double actualWeight;
	private double maxWeight;
	/**
	 * An int count that defaults to 0 when never set.
	 */
	private int notesToPack;
	/**
	 * The same int status as in TLAIdentifyRouteResponseDTO.
	 */
	private int truckLoadStatus;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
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

	public String getTruckCode() {
		return truckCode;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}

	public String getTruckDescription() {
		return truckDescription;
	}

	public void setTruckDescription(String truckDescription) {
		this.truckDescription = truckDescription;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public int getTruckCapacity() {
		return truckCapacity;
	}

	public void setTruckCapacity(int truckCapacity) {
		this.truckCapacity = truckCapacity;
	}

	public int getNeededCapacity() {
		return neededCapacity;
	}

	public void setNeededCapacity(int neededCapacity) {
		this.neededCapacity = neededCapacity;
	}

	public double getActualWeight() {
		return actualWeight;
	}

	public void setActualWeight(double actualWeight) {
		this.actualWeight = actualWeight;
	}

	public double getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(double maxWeight) {
		this.maxWeight = maxWeight;
	}

	public int getNotesToPack() {
		return notesToPack;
	}

	public void setNotesToPack(int notesToPack) {
		this.notesToPack = notesToPack;
	}

	public int getTruckLoadStatus() {
		return truckLoadStatus;
	}

	public void setTruckLoadStatus(int truckLoadStatus) {
		this.truckLoadStatus = truckLoadStatus;
	}
}
