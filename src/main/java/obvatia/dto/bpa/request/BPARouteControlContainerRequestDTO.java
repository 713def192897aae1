package obvatia.dto.bpa.request;

/**
 * A container scanned for the packed mats of a route control.
 */
public class BPARouteControlContainerRequestDTO {

	private long routeControlID;
	/**
	 * An unknown container gives BPA006, and a route control with nothing packed yet gives BPA007.
	 */
	private String containerIDCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}
}
