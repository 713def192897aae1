/*
 * Records a sync request for one route control through three timestamps, each null until its
 * setter runs; the class keeps no order between them and only stores what it is given.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;

import java.sql.Timestamp;

/**
 * A request to synchronise the route assistant of a route control (ROUTEASSISTANTSYNCREQUEST):
 * when it was made, sent and synchronised.
 */
public class RouteAssistantSyncRequest extends PersistentObject {
	private RouteControl routeControl;
	/**
	 * The getters return the stored Timestamp objects themselves, not copies, so a caller changing
	 * one changes this request as well.
	 */
	private Timestamp creationTimestamp;
	private Timestamp sentTimestamp;
	private Timestamp syncTimestamp;

	public RouteAssistantSyncRequest() {
	}

	public RouteAssistantSyncRequest(long id) {
		super(id);
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Timestamp getSentTimestamp() {
		return sentTimestamp;
	}

	public void setSentTimestamp(Timestamp sentTimestamp) {
		this.sentTimestamp = sentTimestamp;
	}

	public Timestamp getSyncTimestamp() {
		return syncTimestamp;
	}

	public void setSyncTimestamp(Timestamp syncTimestamp) {
		this.syncTimestamp = syncTimestamp;
	}
}
