/*
 * Describes one route control: plant code, route number, driving date, four status values and the
 * number of stops. All values are plain fields with getters and setters and no checks.
 */
package obvatia.rest.gateway.dtos.route;

import java.io.Serializable;

/**
 * A route control: one route driven on one date, with its statuses.
 */
public class RouteControlInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String plantCode;
	private int routeNumber;
	/**
	 * The driving date is carried as text, and nothing here checks its format.
	 */
	private String drivingDate;
	/**
	 * The status values are plain ints passed on as they are, with no range check.
	 */
	private int packingStatus;
	private int invoicesGenerated;
	private int settlementStatus;
	private int pocketPcStatus;
	/**
	 * A stored value that is not counted from any list of stops, so it holds whatever the sender
	 * filled in.
	 */
	private int numberOfStops;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}


	public String getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(String drivingDate) {
		this.drivingDate = drivingDate;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public int getInvoicesGenerated() {
		return invoicesGenerated;
	}

	public void setInvoicesGenerated(int invoicesGenerated) {
		this.invoicesGenerated = invoicesGenerated;
	}

	public int getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(int settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public int getPocketPcStatus() {
		return pocketPcStatus;
	}

	public void setPocketPcStatus(int pocketPcStatus) {
		this.pocketPcStatus = pocketPcStatus;
	}

	public int getNumberOfStops() {
		return numberOfStops;
	}

	public void setNumberOfStops(int numberOfStops) {
		this.numberOfStops = numberOfStops;
	}
}
