/*
 * Describes how a stock room serves one BusinessUnit: a priority, flags for purchase, emblem and
 * customs, a customs Employee, seven per-day counts, service days and a poDeliveryTerm. Every
 * value is a plain field with a getter and setter that check nothing. No method derives one value
 * from another or ranks records by priority.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class StockRoomServicingBU extends PersistentObject {
	/**
	 * Nothing here orders records by this int, so this class does not decide whether a lower or a
	 * higher value comes first.
	 */
	private int priority;
	private BusinessUnit businessUnit;
	/**
	 * Starts false, as serviceEmblem and customsDeclaration do, until set.
	 */
	private boolean purchaseStockroom;
	private String code;
	private String name;
	private boolean serviceEmblem;
	private boolean customsDeclaration;
	/**
	 * Set independently of customsDeclaration; nothing here requires an employee when that flag is
	 * true or clears the employee when it is false.
	 */
	private Employee customsEmployee;
	/**
	 * These are seven separate int fields with suffixes 1 to 7, each with its own getter and
	 * setter. There is no array or index method, so code that picks a day by a computed number
	 * must branch to the matching getter, for example 3 goes to getLogicalDaysDay3.
	 */
	private int logicalDaysDay1;
	private int logicalDaysDay2;
	private int logicalDaysDay3;
	private int logicalDaysDay4;
	private int logicalDaysDay5;
	private int logicalDaysDay6;
	private int logicalDaysDay7;
	/**
	 * serviceDays and poDeliveryTerm both start at zero and accept any int, negative ones
	 * included.
	 */
	private int serviceDays;
	private int poDeliveryTerm;

	public StockRoomServicingBU() {
	}

	public StockRoomServicingBU(long id) {
		super(id);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public boolean isPurchaseStockroom() {
		return purchaseStockroom;
	}

	public void setPurchaseStockroom(boolean purchaseStockroom) {
		this.purchaseStockroom = purchaseStockroom;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isServiceEmblem() {
		return serviceEmblem;
	}

	public void setServiceEmblem(boolean serviceEmblem) {
		this.serviceEmblem = serviceEmblem;
	}

	public boolean isCustomsDeclaration() {
		return customsDeclaration;
	}

	public void setCustomsDeclaration(boolean customsDeclaration) {
		this.customsDeclaration = customsDeclaration;
	}

	public Employee getCustomsEmployee() {
		return customsEmployee;
	}

	public void setCustomsEmployee(Employee customsEmployee) {
		this.customsEmployee = customsEmployee;
	}

	public int getLogicalDaysDay1() {
		return logicalDaysDay1;
	}

	public void setLogicalDaysDay1(int logicalDaysDay1) {
		this.logicalDaysDay1 = logicalDaysDay1;
	}

	public int getLogicalDaysDay2() {
		return logicalDaysDay2;
	}

	public void setLogicalDaysDay2(int logicalDaysDay2) {
		this.logicalDaysDay2 = logicalDaysDay2;
	}

	public int getLogicalDaysDay3() {
		return logicalDaysDay3;
	}

	public void setLogicalDaysDay3(int logicalDaysDay3) {
		this.logicalDaysDay3 = logicalDaysDay3;
	}

	public int getLogicalDaysDay4() {
		return logicalDaysDay4;
	}

	public void setLogicalDaysDay4(int logicalDaysDay4) {
		this.logicalDaysDay4 = logicalDaysDay4;
	}

	public int getLogicalDaysDay5() {
		return logicalDaysDay5;
	}

	public void setLogicalDaysDay5(int logicalDaysDay5) {
		this.logicalDaysDay5 = logicalDaysDay5;
	}

	public int getLogicalDaysDay6() {
		return logicalDaysDay6;
	}

	public void setLogicalDaysDay6(int logicalDaysDay6) {
		this.logicalDaysDay6 = logicalDaysDay6;
	}

	public int getLogicalDaysDay7() {
		return logicalDaysDay7;
	}

	public void setLogicalDaysDay7(int logicalDaysDay7) {
		this.logicalDaysDay7 = logicalDaysDay7;
	}

	public int getServiceDays() {
		return serviceDays;
	}

	public void setServiceDays(int serviceDays) {
		this.serviceDays = serviceDays;
	}

	public int getPoDeliveryTerm() {
		return poDeliveryTerm;
	}

	public void setPoDeliveryTerm(int poDeliveryTerm) {
		this.poDeliveryTerm = poDeliveryTerm;
	}
}
