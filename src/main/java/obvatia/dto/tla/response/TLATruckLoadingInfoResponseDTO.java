/*
 * Holds the containers of a route control together with two counts, each set by its own setter.
 */
package obvatia.dto.tla.response;

import obvatia.dto.tla.TLAContainerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The containers of a route control and how many of them are loaded; the error code is "OK" on
 * success.
 */
public class TLATruckLoadingInfoResponseDTO {

	private String errorCode;
	/**
	 * Set apart from the list; nothing here keeps it equal to containers.size().
	 */
	private int numberOfContainers;
	/**
	 * Set directly, not counted from the loaded flags of the entries in the list.
	 */
	private int numberOfContainersLoaded;
	/**
	 * Starts as an empty list, and getContainers returns that same list, so callers can add
	 * entries to it directly.
	 */
	private List<TLAContainerDTO> containers = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getNumberOfContainers() {
		return numberOfContainers;
	}

	public void setNumberOfContainers(int numberOfContainers) {
		this.numberOfContainers = numberOfContainers;
	}

	public int getNumberOfContainersLoaded() {
		return numberOfContainersLoaded;
	}

	public void setNumberOfContainersLoaded(int numberOfContainersLoaded) {
		this.numberOfContainersLoaded = numberOfContainersLoaded;
	}

	public List<TLAContainerDTO> getContainers() {
		return containers;
	}

	public void setContainers(List<TLAContainerDTO> containers) {
		this.containers = containers;
	}
}
