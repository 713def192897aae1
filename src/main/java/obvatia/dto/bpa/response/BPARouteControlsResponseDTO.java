/*
 * Plain bean wrapping an error code and a list of route control beans.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.bpa.BPARouteControlDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The route controls of a delivery day with mats to pack.
 */
public class BPARouteControlsResponseDTO {

	private String errorCode;
	/**
	 * Starts empty rather than null, but the setter stores any list given, null included, and the
	 * getter hands out the list itself.
	 */
	private List<BPARouteControlDTO> routeControls = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<BPARouteControlDTO> getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(List<BPARouteControlDTO> routeControls) {
		this.routeControls = routeControls;
	}
}
