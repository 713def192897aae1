/*
 * Holds one mat shipment list as the client sees it: key and list number, sending and receiving
 * business unit, the stockroom, status, dates, remark and carry unit counts. The same object is
 * used inside the selection answer and next to the carry units in the receive-data and list-detail
 * answers.
 */
package obvatia.dto.msl.reponse;

import java.sql.Date;

/**
 * A mat shipment list (status 0 open, 1 completed, 2 closed) with its number of carry units and of those received.
 */
public class MatShipmentListDTO {

	/**
	 * Database key of the list; every request shown here that names a list sends this key, not
	 * listNumber.
	 */
	private long matShipmentListID;
	private long listNumber;
	/**
	 * Each business unit and the stockroom appear twice, as ID and as code, and setting one of the
	 * pair never updates the other.
	 */
	private long fromBusinessUnitID;
	private String fromBusinessUnitCode;
	private long toBusinessUnitID;
	private String toBusinessUnitCode;
	private long toStockRoomID;
	private String toStockRoomCode;
	/**
	 * The setter accepts any int; the meanings of 0, 1 and 2 are the ones the class comment gives.
	 */
	private int status;
	/**
	 * Both dates are java.sql.Date values for a calendar day and stay null until set, since no
	 * default is given.
	 */
	private Date shipmentDate;
	private Date creationDate;
	private String remark;
	/**
	 * The two counts are independent ints; for example 5 carry units with 3 received leaves 2
	 * still to receive, and nothing here keeps numberReceived at or below numberOfCarryUnits.
	 */
	private int numberOfCarryUnits;
	private int numberReceived;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}

	public long getListNumber() {
		return listNumber;
	}

	public void setListNumber(long listNumber) {
		this.listNumber = listNumber;
	}

	public long getFromBusinessUnitID() {
		return fromBusinessUnitID;
	}

	public void setFromBusinessUnitID(long fromBusinessUnitID) {
		this.fromBusinessUnitID = fromBusinessUnitID;
	}

	public String getFromBusinessUnitCode() {
		return fromBusinessUnitCode;
	}

	public void setFromBusinessUnitCode(String fromBusinessUnitCode) {
		this.fromBusinessUnitCode = fromBusinessUnitCode;
	}

	public long getToBusinessUnitID() {
		return toBusinessUnitID;
	}

	public void setToBusinessUnitID(long toBusinessUnitID) {
		this.toBusinessUnitID = toBusinessUnitID;
	}

	public String getToBusinessUnitCode() {
		return toBusinessUnitCode;
	}

	public void setToBusinessUnitCode(String toBusinessUnitCode) {
		this.toBusinessUnitCode = toBusinessUnitCode;
	}

	public long getToStockRoomID() {
		return toStockRoomID;
	}

	public void setToStockRoomID(long toStockRoomID) {
		this.toStockRoomID = toStockRoomID;
	}

	public String getToStockRoomCode() {
		return toStockRoomCode;
	}

	public void setToStockRoomCode(String toStockRoomCode) {
		this.toStockRoomCode = toStockRoomCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getShipmentDate() {
		return shipmentDate;
	}

	public void setShipmentDate(Date shipmentDate) {
		this.shipmentDate = shipmentDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getNumberOfCarryUnits() {
		return numberOfCarryUnits;
	}

	public void setNumberOfCarryUnits(int numberOfCarryUnits) {
		this.numberOfCarryUnits = numberOfCarryUnits;
	}

	public int getNumberReceived() {
		return numberReceived;
	}

	public void setNumberReceived(int numberReceived) {
		this.numberReceived = numberReceived;
	}
}
