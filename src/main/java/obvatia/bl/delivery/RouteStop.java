/*
 * Holds one stop on a Route: its stop number, and the customer and delivery point served there.
 * The route is held only as a reference, so stop order comes from stopNumber alone, and nothing
 * here keeps stop numbers unique or in range.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

public class RouteStop extends PersistentObject {
	private Route route;
	private int stopNumber;
	private Customer customer;
	private DeliveryPoint deliveryPoint;

	public RouteStop() {
	}

	public RouteStop(long id) {
		super(id);
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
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
}
