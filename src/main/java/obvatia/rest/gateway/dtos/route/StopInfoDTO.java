/*
 * Carries one stop of a route control: its two stop numbers, the customer and delivery point, a
 * status, arrival and departure times, planned travel and visit minutes, instructions, services
 * and delivery fee values, a stop type, the stop, route and date it was moved to, and the weight
 * of its products and its number of containers. All values are plain fields with getters and
 * setters, with no checks and nothing derived from other fields.
 */
package obvatia.rest.gateway.dtos.route;

import java.io.Serializable;

/**
 * A stop of a route control.
 */
public class StopInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two stop numbers are kept apart, and neither is derived from the other.
	 */
	private int stopNumber;
	private int routeStopStopNumber;
	private long customerNumber;
	private String deliveryPointCode;
	private int status;
	/**
	 * The arrival and departure times are text with no format check. The travel and visit minutes
	 * below are separate values and are not worked out from these times.
	 */
	private String arrivalTime;
	private String departureTime;
	private int travelMinutes;
	private int visitMinutes;
	private String routeListInstructions;
	private int services;
	private int chargeDeliveryFee;
	private int stopType;
	/**
	 * The moved-to fields are primitives and a String, so a stop that was never moved reads 0, 0
	 * and null unless the sender fills them in.
	 */
	private int movedToStopNumber;
	private int movedToRouteNumber;
	private String movedToDrivingDate;
	/**
	 * A double that is passed on as given, with no rounding or check.
	 */
	private double productsWeight;
	private int noContainers;

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getRouteStopStopNumber() {
		return routeStopStopNumber;
	}

	public void setRouteStopStopNumber(int routeStopStopNumber) {
		this.routeStopStopNumber = routeStopStopNumber;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public int getVisitMinutes() {
		return visitMinutes;
	}

	public void setVisitMinutes(int visitMinutes) {
		this.visitMinutes = visitMinutes;
	}

	public String getRouteListInstructions() {
		return routeListInstructions;
	}

	public void setRouteListInstructions(String routeListInstructions) {
		this.routeListInstructions = routeListInstructions;
	}

	public int getServices() {
		return services;
	}

	public void setServices(int services) {
		this.services = services;
	}

	public int getChargeDeliveryFee() {
		return chargeDeliveryFee;
	}

	public void setChargeDeliveryFee(int chargeDeliveryFee) {
		this.chargeDeliveryFee = chargeDeliveryFee;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public int getMovedToStopNumber() {
		return movedToStopNumber;
	}

	public void setMovedToStopNumber(int movedToStopNumber) {
		this.movedToStopNumber = movedToStopNumber;
	}

	public int getMovedToRouteNumber() {
		return movedToRouteNumber;
	}

	public void setMovedToRouteNumber(int movedToRouteNumber) {
		this.movedToRouteNumber = movedToRouteNumber;
	}

	public String getMovedToDrivingDate() {
		return movedToDrivingDate;
	}

	public void setMovedToDrivingDate(String movedToDrivingDate) {
		this.movedToDrivingDate = movedToDrivingDate;
	}

	public double getProductsWeight() {
		return productsWeight;
	}

	public void setProductsWeight(double productsWeight) {
		this.productsWeight = productsWeight;
	}

	public int getNoContainers() {
		return noContainers;
	}

	public void setNoContainers(int noContainers) {
		this.noContainers = noContainers;
	}
}
