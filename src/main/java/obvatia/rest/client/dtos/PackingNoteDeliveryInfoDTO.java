package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * Serializable planned outbound delivery data for a packing note: the route stop number, the
 * route, stop and route-control IDs, the planned date as a long, and a regular-delivery-day flag.
 * CreateManualDeliveryNoteDTO carries it as noteDeliveryInfo.
 */
public class PackingNoteDeliveryInfoDTO implements Serializable {
	/**
	 * The stop number is an int while the IDs are longs; every unset numeric field reads as 0.
	 */
	private int plannedOutRouteStopNumber;
	private long plannedOutRouteID;
	private long plannedOutStopID;
	private long plannedOutRouteControlID;
	private long plannedOutDate;
	private boolean regularDeliveryDay;

	public int getPlannedOutRouteStopNumber() {
		return plannedOutRouteStopNumber;
	}

	public void setPlannedOutRouteStopNumber(int plannedOutRouteStopNumber) {
		this.plannedOutRouteStopNumber = plannedOutRouteStopNumber;
	}

	public long getPlannedOutRouteID() {
		return plannedOutRouteID;
	}

	public void setPlannedOutRouteID(long plannedOutRouteID) {
		this.plannedOutRouteID = plannedOutRouteID;
	}

	public long getPlannedOutStopID() {
		return plannedOutStopID;
	}

	public void setPlannedOutStopID(long plannedOutStopID) {
		this.plannedOutStopID = plannedOutStopID;
	}

	public long getPlannedOutRouteControlID() {
		return plannedOutRouteControlID;
	}

	public void setPlannedOutRouteControlID(long plannedOutRouteControlID) {
		this.plannedOutRouteControlID = plannedOutRouteControlID;
	}

	public long getPlannedOutDate() {
		return plannedOutDate;
	}

	public void setPlannedOutDate(long plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public boolean isRegularDeliveryDay() {
		return regularDeliveryDay;
	}

	/**
	 * The parameter is named isDeliveryDay but writes regularDeliveryDay, which
	 * isRegularDeliveryDay reads, so the bean property is regularDeliveryDay.
	 */
	public void setRegularDeliveryDay(boolean isDeliveryDay) {
		regularDeliveryDay = isDeliveryDay;
	}
}
