package obvatia.bl.webservices.msl;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;

/**
 * A mat shipment list: the mat carry units a business unit sends to another business unit or to a
 * stockroom. It is open while carry units are scanned onto it, completed when shipped and closed
 * when the receiving side is done.
 */
public class MatShipmentList extends PersistentObject {

	/**
	 * The service moves the status only forward: open, completed, closed. A new object holds 0, so
	 * it starts open.
	 */
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_COMPLETED = 1;
	public static final int STATUS_CLOSED = 2;

	private long listNumber;
	private BusinessUnit fromBusinessUnit;
	/**
	 * The service always sets at least one of toBusinessUnit and toStockRoom. When toBusinessUnit
	 * is set, it alone decides who may receive; the stockroom counts only without it.
	 */
	private BusinessUnit toBusinessUnit;
	private StockRoom toStockRoom;
	private int status;
	/**
	 * Set to the day of completion when it is still null at that point.
	 */
	private Date shipmentDate;
	private Date creationDate;
	private String remark;

	public MatShipmentList() {
	}

	public MatShipmentList(long id) {
		super(id);
	}

	public long getListNumber() {
		return listNumber;
	}

	public void setListNumber(long listNumber) {
		this.listNumber = listNumber;
	}

	public BusinessUnit getFromBusinessUnit() {
		return fromBusinessUnit;
	}

	public void setFromBusinessUnit(BusinessUnit fromBusinessUnit) {
		this.fromBusinessUnit = fromBusinessUnit;
	}

	public BusinessUnit getToBusinessUnit() {
		return toBusinessUnit;
	}

	public void setToBusinessUnit(BusinessUnit toBusinessUnit) {
		this.toBusinessUnit = toBusinessUnit;
	}

	public StockRoom getToStockRoom() {
		return toStockRoom;
	}

	public void setToStockRoom(StockRoom toStockRoom) {
		this.toStockRoom = toStockRoom;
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
}
