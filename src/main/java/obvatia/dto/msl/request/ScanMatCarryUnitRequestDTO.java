package obvatia.dto.msl.request;

/**
 * A mat carry unit scanned for the open list: put on the list, or taken off when it is on it.
 */
public class ScanMatCarryUnitRequestDTO extends MSLBasicRequestDTO {

	private long matShipmentListID;
	/**
	 * Scanning the same code twice puts the unit on the list and then takes it off again.
	 */
	private String idCode;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
