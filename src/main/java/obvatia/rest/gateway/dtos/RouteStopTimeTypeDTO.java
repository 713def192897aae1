/*
 * Describes one stop on a route: the plant, route, day and stop number, the delivery point, its
 * opening and closing hours, and the travel and service minutes. It inherits from
 * GatewayRequestDTO, and RouteStopTimeRequestDTO carries a list of these. The accessors only store
 * and return values.
 */
package obvatia.rest.gateway.dtos;

public class RouteStopTimeTypeDTO extends GatewayRequestDTO{
	
	private String plantCode;
	/**
	 * Typed as Long here, while RouteRequestParamDTO holds a route number as int, so copying
	 * between them needs a cast and a null check.
	 */
	private Long routeNumber;
	private Integer dayNumber;
	private Long stopNumber;
	private String deliveryPointCode;
	/**
	 * Hours are kept as raw strings; nothing in this class parses them or checks their format.
	 */
	private String openingHours;
	private String closingHours;
	private Integer travelMinutes;
	private Integer serviceMinutes;
			
	public String getPlantCode() {
		return plantCode;
	}
	
	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}
	
	public Long getRouteNumber() {
		return routeNumber;
	}
	
	public void setRouteNumber(Long routeNumber) {
		this.routeNumber = routeNumber;
	}
	
	public Integer getDayNumber() {
		return dayNumber;
	}
	
	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}
	
	public Long getStopNumber() {
		return stopNumber;
	}
	
	public void setStopNumber(Long stopNumber) {
		this.stopNumber = stopNumber;
	}
	
	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}
	
	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}
	
	public String getOpeningHours() {
		return openingHours;
	}
	
	public void setOpeningHours(String openingHours) {
		this.openingHours = openingHours;
	}
	
	public String getClosingHours() {
		return closingHours;
	}
	
	public void setClosingHours(String closingHours) {
		this.closingHours = closingHours;
	}
	
	public Integer getTravelMinutes() {
		return travelMinutes;
	}
	
	public void setTravelMinutes(Integer travelMinutes) {
		this.travelMinutes = travelMinutes;
	}
	
	public Integer getServiceMinutes() {
		return serviceMinutes;
	}
	
	public void setServiceMinutes(Integer serviceMinutes) {
		this.serviceMinutes = serviceMinutes;
	}
	
	

}
