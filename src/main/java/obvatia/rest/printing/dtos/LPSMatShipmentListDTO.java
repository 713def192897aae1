package obvatia.rest.printing.dtos;

/**
 * Print request for a mat shipment list.
 */
public class LPSMatShipmentListDTO extends LPSBasicDTO {
	/**
	 * A primitive: an unset list ID arrives as 0.
	 */
	private long matShipmentListID;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}
}
