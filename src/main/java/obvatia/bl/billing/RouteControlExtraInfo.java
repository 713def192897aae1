package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Truck-load data of a route control (ROUTECONTROLEXTRAINFO, keyed by the route control): the
 * containers left behind when the truck was closed, below and beyond the truck's capacity.
 */
public class RouteControlExtraInfo extends PersistentObject {
	/**
	 * Containers left behind that fit within the truck's capacity.
	 */
	private int nrContLeftBehindBelowMax;
	/**
	 * Containers left behind beyond the truck's capacity.
	 */
	private int nrContLeftBehindExceedingMax;

	public RouteControlExtraInfo() {
	}

	/**
	 * The argument is the route control's ID, because this row shares the route control's key.
	 */
	public RouteControlExtraInfo(long routeControlID) {
		super(routeControlID);
	}

	public int getNrContLeftBehindBelowMax() {
		return nrContLeftBehindBelowMax;
	}

	public void setNrContLeftBehindBelowMax(int nrContLeftBehindBelowMax) {
		this.nrContLeftBehindBelowMax = nrContLeftBehindBelowMax;
	}

	public int getNrContLeftBehindExceedingMax() {
		return nrContLeftBehindExceedingMax;
	}

	public void setNrContLeftBehindExceedingMax(int nrContLeftBehindExceedingMax) {
		this.nrContLeftBehindExceedingMax = nrContLeftBehindExceedingMax;
	}
}
