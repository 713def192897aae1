/*
 * A plain holder for a route's ID, driving date, maximum capacity, and counts of loaded and
 * not-loaded containers, used when finishing a load. It has no logic: the numbers default to zero
 * and the date to null until callers set them.
 */
package obvatia.bl.delivery;

import java.sql.Date;

public class RouteInfoForFinishingLoadDTO {
	private int maxCapacity;
	private int noContainerLoaded;
	private int noContainerNotLoaded;
	private Date routeControlDrivingDate;
	private long routeID;

	public int getMaxCapacity() {
		return maxCapacity;
	}

	public void setMaxCapacity(int maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public int getNoContainerLoaded() {
		return noContainerLoaded;
	}

	public void setNoContainerLoaded(int noContainerLoaded) {
		this.noContainerLoaded = noContainerLoaded;
	}

	public int getNoContainerNotLoaded() {
		return noContainerNotLoaded;
	}

	public void setNoContainerNotLoaded(int noContainerNotLoaded) {
		this.noContainerNotLoaded = noContainerNotLoaded;
	}

	public Date getRouteControlDrivingDate() {
		return routeControlDrivingDate;
	}

	public void setRouteControlDrivingDate(Date routeControlDrivingDate) {
		this.routeControlDrivingDate = routeControlDrivingDate;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}
}
