package obvatia.bl.delivery;

import obvatia.dto.unf.StartMyDayDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Deliveries: the start of a driver's day on a route control.
 */
public interface IDeliveryMgr {

	/**
	 * The route control of the route of the plant on the driving date (yyyyMMdd); null when there
	 * is none.
	 */
	StartMyDayDTO getRouteControlForStartMyDay(String plantCode, int routeNumber, long drivingDate) throws ServerArchipelException;

	/**
	 * Records who started the day on the route control and when (epoch milliseconds).
	 */
	void writeStartMyDayData(long routeControlID, String username, long timestamp) throws ServerArchipelException;
}
