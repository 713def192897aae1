/*
 * Asks for a list and its carry units for receipt, naming the list by its key.
 */
package obvatia.dto.msl.request;

public class MatShipmentListReceiveDataRequestDTO extends MSLBasicRequestDTO {

	private long matShipmentListID;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}
}
