/*
 * Serializable value holder for one dispenser's code, description, plant code, customer number,
 * interface type and enhanced flag, each read and written unchanged. It extends nothing, so it
 * carries no persistent ID.
 */
package obvatia.bl.garment.dispenser;

import java.io.Serializable;

/**
 * A garment dispenser as the message broker that talks to the dispensers knows it.
 */
public class GarmentDispenserForMessageBroker implements Serializable {
	/**
	 * With an explicit serialVersionUID, Java serialization does not compute one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String plantCode;
	private long customerNumber;
	/**
	 * Interface type is a plain int code, with no values defined here.
	 */
	private int interfaceType;
	private boolean enhanced;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	public boolean isEnhanced() {
		return enhanced;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}
}
