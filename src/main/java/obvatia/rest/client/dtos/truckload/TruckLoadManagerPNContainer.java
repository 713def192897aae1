/*
 * Serializable holder for one line of the truck-load manager's list: packing note, customer, stop,
 * container, weight, and packed and loaded flags. It has only plain getters and setters with no
 * checks, so each field is set on its own. Unset fields keep Java defaults (0, false, null).
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;

/**
 * A container (or a packing note without container) on a route control, as the truck-load
 * manager lists it.
 */
public class TruckLoadManagerPNContainer implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * ID and number of the packing note are separate values, both 0 until set.
	 */
	private long packingNoteID;
	private long packingNoteNumber;
	private String customerName;
	private int stopNumber;
	private long containerID;
	private String containerPrimaryID;
	private String containerType;
	private double weight;
	/**
	 * Two independent flags; nothing here stops loaded being true while packed is false.
	 */
	private boolean packed;
	private boolean loaded;

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public String getContainerPrimaryID() {
		return containerPrimaryID;
	}

	public void setContainerPrimaryID(String containerPrimaryID) {
		this.containerPrimaryID = containerPrimaryID;
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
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
}
