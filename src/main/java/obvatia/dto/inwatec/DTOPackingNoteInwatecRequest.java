/*
 * Carries one packing status report from the Inwatec packing line as a Serializable bean. It holds
 * the codes naming the station, plant and packing department, the packing note number, the status
 * value, the gross weight, a transport item ID and the delivered stacks.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;
import java.util.List;

/**
 * The packing status of a packing note as the Inwatec packing line sends it (1 started, 2
 * completed, 3 failed).
 */
public class DTOPackingNoteInwatecRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String stationNumber;
	private String plantCode;
	private String packingDepartmentCode;
	private long packingNoteNumber;
	/**
	 * Any int is accepted; nothing in this class limits it to the three listed values, and a
	 * status that was never set reads 0.
	 */
	private int packingStatus;
	private double grossWeight;
	private String transportItemID;
	/**
	 * Null until set; for Java serialization the list object passed in must itself be
	 * serializable, and the DTODeliveredStack elements already are.
	 */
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

	public void setPackingDepartmentCode(String packingDepartmentCode) {
		this.packingDepartmentCode = packingDepartmentCode;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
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
