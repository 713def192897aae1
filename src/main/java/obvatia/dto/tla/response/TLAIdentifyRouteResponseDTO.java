/*
 * Holds the answer to a route scan; once the error code is "OK", the route control ID in it is
 * what the other truck load requests send back.
 */
package obvatia.dto.tla.response;

/**
 * The route control identified by a route scan; the error code is "OK", or "TLA001" when there is
 * no such route control.
 */
public class TLAIdentifyRouteResponseDTO {

	private String errorCode;
	/**
	 * The value the finish, scan, stop details, truck and route info requests all send as
	 * routeControlID.
	 */
	private long routeControlID;
	private int routeNumber;
	private String routeDescription;
	/**
	 * Kept as a long like the request's driving date; this class does not convert or check it.
	 */
	private long drivingDate;
	/**
	 * An int status also carried by TLARouteInfoResponseDTO; this class does not name its values.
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

	public long getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}

	public int getTruckLoadStatus() {
		return truckLoadStatus;
	}

	public void setTruckLoadStatus(int truckLoadStatus) {
		this.truckLoadStatus = truckLoadStatus;
	}
}
