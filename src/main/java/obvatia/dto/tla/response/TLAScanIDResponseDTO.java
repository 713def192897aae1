package obvatia.dto.tla.response;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scanned container is: its packing notes on the route control, stop and customer, and
 * whether it is loaded already. Error codes: "OK", "TLA002" unknown container, "TLA003" not on
 * this route control (routeNumber is the route it is on, 0 when none), "TLA004" loaded already.
 */
public class TLAScanIDResponseDTO {

	private String errorCode;
	private String containerIDCode;
	private int stopNumber;
	private String customerName;
	/**
	 * Set with "TLA003": the route the container is on, or 0 when none.
	 */
	private int routeNumber;
	private boolean packed;
	private boolean loaded;
	/**
	 * Starts empty; one container can hold several packing notes on the route control.
	 */
	private List<Long> packingNoteNumbers = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public boolean isPacked() {
		return packed;
	}

	public void setPacked(boolean packed) {
		this.packed = packed;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public List<Long> getPackingNoteNumbers() {
		return packingNoteNumbers;
	}

	/**
	 * Keeps the caller's list without copying it.
	 */
	public void setPackingNoteNumbers(List<Long> packingNoteNumbers) {
		this.packingNoteNumbers = packingNoteNumbers;
	}
}
