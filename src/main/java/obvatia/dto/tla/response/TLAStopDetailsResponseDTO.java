package obvatia.dto.tla.response;

import obvatia.dto.tla.TLAContainerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The containers and packing notes of one stop of a route control; the error code is "OK", or
 * "TLA007" when the stop has nothing to load.
 */
public class TLAStopDetailsResponseDTO {

	/**
	 * "OK", or "TLA007" when the stop has nothing to load; with "TLA007" the container list stays
	 * empty unless a setter fills it.
	 */
	private String errorCode;
	private int stopNumber;
	private String customerName;
	/**
	 * Starts empty, so the list is never null unless setContainers is given null.
	 */
	private List<TLAContainerDTO> containers = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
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

	public List<TLAContainerDTO> getContainers() {
		return containers;
	}

	/**
	 * Stores the caller's list itself, so later changes by the caller show in this answer.
	 */
	public void setContainers(List<TLAContainerDTO> containers) {
		this.containers = containers;
	}
}
