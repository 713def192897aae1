/*
 * Adds just the list's key, unlike the one-by-one scan request, which also sends a carry unit
 * code.
 */
package obvatia.dto.msl.request;

public class ReceiveMatCarryUnitsRequestDTO extends MSLBasicRequestDTO {

	private long matShipmentListID;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}
}
