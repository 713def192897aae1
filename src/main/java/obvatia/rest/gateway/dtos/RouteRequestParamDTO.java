/*
 * Bundles a route number, a driving date and a plant code, all set together by the one
 * constructor; the setters can change them afterward.
 */
package obvatia.rest.gateway.dtos;

import java.sql.Date;

public class RouteRequestParamDTO {
	/**
	 * No no-argument constructor is declared, so every instance is built with all three values at
	 * once.
	 */
	public RouteRequestParamDTO(int routeNumber,Date drivingDate,String plantCode) {
		this.routeNumber = routeNumber;
		this.drivingDate = drivingDate;
		this.plantCode = plantCode;
	}
	private int routeNumber ;
	private java.sql.Date drivingDate ;
	private String plantCode ;
	
	public int getRouteNumber() {
		return routeNumber;
	}
	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
	public Date getDrivingDate() {
		return drivingDate;
	}
	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}
	public String getPlantCode() {
		return plantCode;
	}
	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
	
	

}
