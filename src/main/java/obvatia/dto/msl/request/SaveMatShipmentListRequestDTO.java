/*
 * Sends the editable details of an existing list: the same destination, date and remark fields as
 * the create request, plus the list's key. The answer returns that key.
 */
package obvatia.dto.msl.request;

import java.sql.Date;

/**
 * The details of an open mat shipment list.
 */
public class SaveMatShipmentListRequestDTO extends MSLBasicRequestDTO {

	/**
	 * Selects which list is changed; the other fields give its destination, shipment date and
	 * remark.
	 */
	private long matShipmentListID;
	private long toBusinessUnitID;
	private long toStockRoomID;
	/**
	 * Null when the client leaves the date unset.
	 */
	private Date shipmentDate;
	private String remark;

	public long getMatShipmentListID() {
		return matShipmentListID;
	}

	public void setMatShipmentListID(long matShipmentListID) {
		this.matShipmentListID = matShipmentListID;
	}

	public long getToBusinessUnitID() {
		return toBusinessUnitID;
	}

	public void setToBusinessUnitID(long toBusinessUnitID) {
		this.toBusinessUnitID = toBusinessUnitID;
	}

	public long getToStockRoomID() {
		return toStockRoomID;
	}

	public void setToStockRoomID(long toStockRoomID) {
		this.toStockRoomID = toStockRoomID;
	}

	public Date getShipmentDate() {
		return shipmentDate;
	}

	public void setShipmentDate(Date shipmentDate) {
		this.shipmentDate = shipmentDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
