/*
 * Wraps a list of RouteStopTimeTypeDTO entries as one request body; the list is held by reference
 * and is null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class RouteStopTimeRequestDTO  implements Serializable{
	
	private List<RouteStopTimeTypeDTO> routeStopTime;

	public List<RouteStopTimeTypeDTO> getRouteStopTime() {
		return routeStopTime;
	}

	public void setRouteStopTime(List<RouteStopTimeTypeDTO> routeStopTime) {
		this.routeStopTime = routeStopTime;
	}
	
	

}
