/*
 * Pairs an error code and a delivery date with the route controls found for it; the list starts
 * empty rather than null, so a caller can loop over it even when none were added.
 */
package obvatia.dto.pa;

import java.util.ArrayList;
import java.util.List;

/**
 * The route controls of a delivery date (yyyyMMdd) in the plant of the session.
 */
public class PARouteControlListDTO {

	private String errorCode;
	private long deliveryDate;
	private List<PARouteControlDTO> routeControls = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public List<PARouteControlDTO> getRouteControls() {
		return routeControls;
	}

	/**
	 * Stores the reference given, so later changes to that list show through here, and passing
	 * null replaces the empty default.
	 */
	public void setRouteControls(List<PARouteControlDTO> routeControls) {
		this.routeControls = routeControls;
	}
}
