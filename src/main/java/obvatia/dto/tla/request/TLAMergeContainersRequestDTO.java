package obvatia.dto.tla.request;

/**
 * The contents (packing notes) of one container put into another one on the same route control.
 */
public class TLAMergeContainersRequestDTO {

	private long routeControlID;
	/**
	 * The container emptied into toIDCode. The answer is "TLA006" when both codes are the same
	 * container.
	 */
	private String fromIDCode;
	private String toIDCode;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public String getFromIDCode() {
		return fromIDCode;
	}

	public void setFromIDCode(String fromIDCode) {
		this.fromIDCode = fromIDCode;
	}

	public String getToIDCode() {
		return toIDCode;
	}

	public void setToIDCode(String toIDCode) {
		this.toIDCode = toIDCode;
	}
}
