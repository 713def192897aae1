package obvatia.rest.gateway.dtos;

/**
 * Parameters for route document generation. The date is a long, and an unset number reads as 0.
 */
public class RouteDocumentGeneratorRequestDTO extends GatewayRequestDTO{
	
	private String plantCode;
	private int routeNumber;
	private long drivingDate;
	private long webServiceLogID;
	
	
	/**
	 * @return the plantCode
	 */
	public String getPlantCode() {
		return plantCode;
	}
	/**
	 * @param plantCode the plantCode to set
	 */
	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
	/**
	 * @return the routeNumber
	 */
	public int getRouteNumber() {
		return routeNumber;
	}
	/**
	 * @param routeNumber the routeNumber to set
	 */
	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
	/**
	 * @return the drivingDate
	 */
	public long getDrivingDate() {
		return drivingDate;
	}
	/**
	 * @param drivingDate the drivingDate to set
	 */
	public void setDrivingDate(long drivingDate) {
		this.drivingDate = drivingDate;
	}
	public long getWebServiceLogID() {
		return webServiceLogID;
	}
	public void setWebServiceLogID(long webServiceLogID) {
		this.webServiceLogID = webServiceLogID;
	}
	/**
	 * Only plantCode, routeNumber and drivingDate appear in the output; webServiceLogID is left
	 * out.
	 */
	@Override
	public String toString() {
		return "RouteDocumentGeneratorRequestDTO [plantCode=" + plantCode + ", routeNumber=" + routeNumber
				+ ", drivingDate=" + drivingDate + "]";
	}
	
	
	

}
