package obvatia.dto.bpa.request;

/**
 * A mat packed for a route control replaced by another mat of the same product (and size).
 */
public class BPAAddReplacementMatRequestDTO {

	private long routeControlID;
	/**
	 * If the old mat is not packed on this route control, the answer is BPA012; if the mats are of
	 * different products, it is BPA013.
	 */
	private String oldIDCode;
	private String newIDCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getOldIDCode() {
		return oldIDCode;
	}

	public void setOldIDCode(String oldIDCode) {
		this.oldIDCode = oldIDCode;
	}

	public String getNewIDCode() {
		return newIDCode;
	}

	public void setNewIDCode(String newIDCode) {
		this.newIDCode = newIDCode;
	}
}
