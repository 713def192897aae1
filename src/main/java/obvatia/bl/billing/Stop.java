/*
 * Holds one stop of a route control: its number, customer and delivery point, several statuses and
 * a fee as int codes, and its arrival and departure times. The accessors only store and return
 * values. The exceptions are the two overloaded time setters, which turn a java.sql.Time into a
 * Timestamp with the same millisecond value so that both kinds of input land in one field. A stop
 * refers to its RouteControl and, once they are set, to a RouteStop and a ReasonCode.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * A stop of a route control at a customer (table STOP).
 */
public class Stop extends PersistentObject {

	/**
	 * The setter only stores the reference; it does not add the stop to the route control.
	 */
	private RouteControl routeControl;
	/**
	 * Plain int; nothing here keeps stop numbers unique or in sequence within a route control.
	 */
	private int stopNumber;
	private Customer customer;
	private DeliveryPoint deliveryPoint;
	private String routeListInstructions;
	/**
	 * This and the other int status fields are codes whose meaning the class does not define; it
	 * only stores them.
	 */
	private int status;
	/**
	 * Held as an int, so a fractional fee cannot be stored in this field.
	 */
	private int deliveryFee;
	private String containerNumber;
	private int services;
	private int unloadingStatus;
	private int sortingStatusBag;
	private int scrutinyStatus;
	private int stopType;
	private int emailStatusCNTUsageRpt;
	/**
	 * Both times are Timestamps even when they are set from a time of day; see the Time overloads
	 * below.
	 */
	private Timestamp arrivalTime;
	private Timestamp departureTime;
	private ReasonCode reasonCode;
	private RouteStop routeStop;

	public Stop() {
		super();
	}

	public Stop(long id) {
		super(id);
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getRouteListInstructions() {
		return routeListInstructions;
	}

	public void setRouteListInstructions(String routeListInstructions) {
		this.routeListInstructions = routeListInstructions;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public String getContainerNumber() {
		return containerNumber;
	}

	public void setContainerNumber(String containerNumber) {
		this.containerNumber = containerNumber;
	}

	public int getServices() {
		return services;
	}

	public void setServices(int services) {
		this.services = services;
	}

	public int getUnloadingStatus() {
		return unloadingStatus;
	}

	public void setUnloadingStatus(int unloadingStatus) {
		this.unloadingStatus = unloadingStatus;
	}

	public int getSortingStatusBag() {
		return sortingStatusBag;
	}

	public void setSortingStatusBag(int sortingStatusBag) {
		this.sortingStatusBag = sortingStatusBag;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public void setScrutinyStatus(int scrutinyStatus) {
		this.scrutinyStatus = scrutinyStatus;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public int getEmailStatusCNTUsageRpt() {
		return emailStatusCNTUsageRpt;
	}

	public void setEmailStatusCNTUsageRpt(int emailStatusCNTUsageRpt) {
		this.emailStatusCNTUsageRpt = emailStatusCNTUsageRpt;
	}

	public Timestamp getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * This overload and the Time one both take a subclass of java.util.Date, and neither subclass
	 * is more specific than the other. A bare null argument is therefore ambiguous and does not
	 * compile, so callers must cast it.
	 */
	public void setArrivalTime(Timestamp arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * The time of day of the arrival (null: none).
	 */
	public void setArrivalTime(Time arrivalTime) {
		// new Timestamp(getTime()) copies the millisecond value as it is. The Timestamp therefore
		// carries whatever date part the Time holds, and no date of the stop is added. A null Time
		// clears the field instead of throwing.
		this.arrivalTime = arrivalTime == null ? null : new Timestamp(arrivalTime.getTime());
	}

	public Timestamp getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Timestamp departureTime) {
		this.departureTime = departureTime;
	}

	/**
	 * The time of day of the departure (null: none).
	 */
	public void setDepartureTime(Time departureTime) {
		// Same conversion as for the arrival: the milliseconds are copied, and null clears the
		// field.
		this.departureTime = departureTime == null ? null : new Timestamp(departureTime.getTime());
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}
}
