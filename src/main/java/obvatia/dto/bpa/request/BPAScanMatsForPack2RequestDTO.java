package obvatia.dto.bpa.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Mats scanned at once for the step packing of a route control.
 */
public class BPAScanMatsForPack2RequestDTO {

	private long routeControlID;
	/**
	 * The list starts empty, not null, and the getter returns the list itself rather than a copy.
	 */
	private List<String> idCodes = new ArrayList<>();

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public List<String> getIdCodes() {
		return idCodes;
	}

	public void setIdCodes(List<String> idCodes) {
		this.idCodes = idCodes;
	}
}
