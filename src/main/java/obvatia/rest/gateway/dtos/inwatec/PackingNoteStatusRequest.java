/*
 * Holds a packing note status update as it arrives, with every scalar value kept as a String and
 * the delivered stacks as a list. Parsing and range rules are not applied here:
 * InwatecUtils.validate checks this object and InwatecUtils.convertToDtoPackingNoteInwatecRequest
 * turns it into the typed request object. Accessors store and return values unchanged, and the
 * stacks list is held by reference.
 */
package obvatia.rest.gateway.dtos.inwatec;

import obvatia.dto.inwatec.DTODeliveredStack;

import java.io.Serializable;
import java.util.List;

public class PackingNoteStatusRequest implements Serializable{

	private String stationNumber;
	private String plantCode;
	private String packingDepartmentCode;
	/**
	 * Text that validate requires to parse as a long before conversion turns it into a number.
	 */
	private String packingNoteNumber;
	/**
	 * Kept as text; validate accepts only "1", "2" or "3", and conversion parses it with
	 * Integer.parseInt.
	 */
	private String packingStatus;
	/**
	 * Optional text; when non-empty it must parse as a double, and for status "2" either it or
	 * deliveredStacks must be present.
	 */
	private String grossWeight;
	private String transportItemID;
	private List<DTODeliveredStack> deliveredStacks;

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPackingDepartmentCode() {
		return packingDepartmentCode;
	}

	/**
	 * Stores its argument into packingDepartmentCode, whatever the parameter is called.
	 */
	public void setPackingDepartmentCode(String plantDepartmentCode) {
		this.packingDepartmentCode = plantDepartmentCode;
	}

	public String getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(String packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public String getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(String packingStatus) {
		this.packingStatus = packingStatus;
	}

	public String getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(String grossWeight) {
		this.grossWeight = grossWeight;
	}

	public String getTransportItemID() {
		return transportItemID;
	}

	public void setTransportItemID(String transportItemID) {
		this.transportItemID = transportItemID;
	}

	public List<DTODeliveredStack> getDeliveredStacks() {
		return deliveredStacks;
	}

	public void setDeliveredStacks(List<DTODeliveredStack> deliveredStacks) {
		this.deliveredStacks = deliveredStacks;
	}

}
