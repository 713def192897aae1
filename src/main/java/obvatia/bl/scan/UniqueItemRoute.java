/*
 * Holds the routes of one unique item as a persistent object. For the last inbound, the last
 * outbound and the planned outbound movement it keeps a route, a day and a stop. It also keeps
 * planned route stops and route controls. Every member is a plain getter or setter, and nothing
 * checks that the last, planned and stop fields agree.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;

import java.sql.Date;

/**
 * The routes of a unique item (UNIQUEITEMROUTE, by the unique item's ID): the route, stop and date it
 * came in and went out with last, and the ones planned to take it out.
 */
public class UniqueItemRoute extends PersistentObject {
	private Route lastInRoute;
	private Route lastOutRoute;
	private Route plannedOutRoute;
	/**
	 * The three dates are java.sql.Date values and hold days; a route and its date are set
	 * separately, so one can change without the other.
	 */
	private Date lastInDate;
	private Date lastOutDate;
	private Date plannedOutDate;
	/**
	 * The three stop fields hold billing Stop objects, while plannedRS and plannedOutRS hold
	 * delivery RouteStop objects; the two types come from different packages.
	 */
	private Stop lastInStop;
	private Stop lastOutStop;
	private Stop plannedOutStop;
	/**
	 * Two planned route stops are kept: plannedRS, whose name gives no direction, and plannedOutRS
	 * for the outbound side; this class treats them alike.
	 */
	private RouteStop plannedRS;
	private RouteStop plannedOutRS;
	/**
	 * The same pairing holds for route controls: one planned control with no direction in its name
	 * and one for the planned outbound movement.
	 */
	private RouteControl plannedRouteControl;
	private RouteControl plannedOutRouteControl;

	public UniqueItemRoute() {
	}

	public UniqueItemRoute(long id) {
		super(id);
	}

	public Route getLastInRoute() {
		return lastInRoute;
	}

	public void setLastInRoute(Route lastInRoute) {
		this.lastInRoute = lastInRoute;
	}

	public Route getLastOutRoute() {
		return lastOutRoute;
	}

	public void setLastOutRoute(Route lastOutRoute) {
		this.lastOutRoute = lastOutRoute;
	}

	public Route getPlannedOutRoute() {
		return plannedOutRoute;
	}

	public void setPlannedOutRoute(Route plannedOutRoute) {
		this.plannedOutRoute = plannedOutRoute;
	}

	public Date getLastInDate() {
		return lastInDate;
	}

	public void setLastInDate(Date lastInDate) {
		this.lastInDate = lastInDate;
	}

	public Date getLastOutDate() {
		return lastOutDate;
	}

	public void setLastOutDate(Date lastOutDate) {
		this.lastOutDate = lastOutDate;
	}

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public void setPlannedOutDate(Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public Stop getLastInStop() {
		return lastInStop;
	}

	public void setLastInStop(Stop lastInStop) {
		this.lastInStop = lastInStop;
	}

	public Stop getLastOutStop() {
		return lastOutStop;
	}

	public void setLastOutStop(Stop lastOutStop) {
		this.lastOutStop = lastOutStop;
	}

	public Stop getPlannedOutStop() {
		return plannedOutStop;
	}

	public void setPlannedOutStop(Stop plannedOutStop) {
		this.plannedOutStop = plannedOutStop;
	}

	public RouteStop getPlannedRS() {
		return plannedRS;
	}

	public void setPlannedRS(RouteStop plannedRS) {
		this.plannedRS = plannedRS;
	}

	public RouteStop getPlannedOutRS() {
		return plannedOutRS;
	}

	public void setPlannedOutRS(RouteStop plannedOutRS) {
		this.plannedOutRS = plannedOutRS;
	}

	public RouteControl getPlannedRouteControl() {
		return plannedRouteControl;
	}

	public void setPlannedRouteControl(RouteControl plannedRouteControl) {
		this.plannedRouteControl = plannedRouteControl;
	}

	public RouteControl getPlannedOutRouteControl() {
		return plannedOutRouteControl;
	}

	public void setPlannedOutRouteControl(RouteControl plannedOutRouteControl) {
		this.plannedOutRouteControl = plannedOutRouteControl;
	}
}
