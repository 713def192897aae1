/*
 * Asks to create a list with its destination, shipment date and remark; no sending business unit
 * is among its fields. The answer type carries back the new key and list number.
 */
package obvatia.dto.msl.request;

import java.sql.Date;

/**
 * A new mat shipment list of the business unit to another business unit or a stockroom.
 */
public class AddShipmentListMatRequestDTO extends MSLBasicRequestDTO {

	/**
	 * Both destination IDs are primitive longs, so one that is never set reads 0 rather than null.
	 */
	private long toBusinessUnitID;
	private long toStockRoomID;
	/**
	 * May stay null; nothing in this class requires a date or a remark.
	 */
	private Date shipmentDate;
	private String remark;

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
