/*
 * Holds one row of reload figures in eighteen plain fields, each 0 or null until set. Unlike the
 * persisted classes of this package, it extends nothing and declares no constructor, so it has no
 * ID of its own. It refers to other records only through long IDs and text codes, never through
 * objects.
 */
package obvatia.bl.delivery;

import java.sql.Date;

/**
 * Per product and size of a route control: what its truck carries as standard, what is to be
 * delivered and what was delivered, with the route, truck and driver shown in the reload log.
 */
public class VReloadTotals {
	private int routeNumber;
	private String routeDesc;
	private Date drivingDate;
	/**
	 * day is text, not the Day object that Route uses for its driving day.
	 */
	private String day;
	/**
	 * truckID and the other ID fields are raw long values, 0 when unset; no Truck or Product
	 * object is held, so the matching code and description fields travel alongside them.
	 */
	private long truckID;
	private String truckCode;
	private String truckDesc;
	/**
	 * empNumber is a number, not an Employee object, with the name carried next to it as text.
	 */
	private long empNumber;
	private String empName;
	private long stockRoomID;
	private long stockRoomLocationID;
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	private String sizeDefinitionCode;
	/**
	 * The three quantities are independent ints and no method derives one from another; a
	 * difference such as 12 to be delivered less 9 delivered, giving 3, is left to the caller.
	 */
	private int standardTruckLoad;
	private int toBeDelivered;
	private int delivered;

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getRouteDesc() {
		return routeDesc;
	}

	public void setRouteDesc(String routeDesc) {
		this.routeDesc = routeDesc;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public long getTruckID() {
		return truckID;
	}

	public void setTruckID(long truckID) {
		this.truckID = truckID;
	}

	public String getTruckCode() {
		return truckCode;
	}

	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
	}

	public String getTruckDesc() {
		return truckDesc;
	}

	public void setTruckDesc(String truckDesc) {
		this.truckDesc = truckDesc;
	}

	public long getEmpNumber() {
		return empNumber;
	}

	public void setEmpNumber(long empNumber) {
		this.empNumber = empNumber;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public long getStockRoomID() {
		return stockRoomID;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}

	public long getStockRoomLocationID() {
		return stockRoomLocationID;
	}

	public void setStockRoomLocationID(long stockRoomLocationID) {
		this.stockRoomLocationID = stockRoomLocationID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public int getStandardTruckLoad() {
		return standardTruckLoad;
	}

	public void setStandardTruckLoad(int standardTruckLoad) {
		this.standardTruckLoad = standardTruckLoad;
	}

	public int getToBeDelivered() {
		return toBeDelivered;
	}

	public void setToBeDelivered(int toBeDelivered) {
		this.toBeDelivered = toBeDelivered;
	}

	public int getDelivered() {
		return delivered;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}
}
