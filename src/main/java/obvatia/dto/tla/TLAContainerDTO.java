/*
 * Mutable holder with a getter and setter per field and no logic of its own; the stop details and
 * truck loading answers each carry a list of these, one entry per container.
 */
package obvatia.dto.tla;

/**
 * A container (or a packing note without container) to load on a truck, with its stop and whether
 * it is packed and loaded.
 */
public class TLAContainerDTO {

	/**
	 * Primitive long, so an entry whose number was never set reads 0, not null.
	 */
	private long packingNoteNumber;
	private String customerName;
	private int stopNumber;
	private String containerIDCode;
	private String containerType;
	/**
	 * A double that defaults to 0.0 when never set.
	 */
	private double weight;
	/**
	 * Packed and loaded are separate flags that both default to false, so an entry built without
	 * setting them reads as neither packed nor loaded.
	 */
	private boolean packed;
	private boolean loaded;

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

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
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
