/*
 * Top of the download's hierarchy: stops and packing notes point back to routeControlID. Plain
 * fields, no logic.
 */
package obvatia.dto.ra;

/**
 * A route control downloaded to the route assistant.
 */
public class RARouteControlDTO {

	private long routeControlID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * A long, not a date object; whoever fills it decides its encoding, and it reads 0 when unset.
	 */
	private long drivingDate;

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

	public long getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}
}
