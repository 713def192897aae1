package obvatia.dto.msl.request;

/**
 * A mat carry unit of the list scanned on receipt.
 */
public class ReceiveOneByOneScanMatCarryUnitRequestDTO extends MSLBasicRequestDTO {

	private long matShipmentListID;
	/**
	 * The scanned code of one carry unit, looked for within the list given by matShipmentListID.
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
