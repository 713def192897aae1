/*
 * Persistent department of a customer: its own number, description and flags, links to a cost
 * center, a contact person and a plant department, and lists of delivery days and distribution
 * points, with getters and setters only.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import java.util.ArrayList;

public class Department extends PersistentObject {

	/**
	 * CustomerService.getAllDistributionPointsPerCustomer sets this to a Customer carrying only
	 * the customer ID, not a loaded customer.
	 */
	private Customer customer;
	/**
	 * A number separate from the persistent ID the constructor takes.
	 */
	private long number;
	private String description;
	/**
	 * False until set; getAllDistributionPointsPerCustomer does not look at it and filters only on
	 * the points' own active flag.
	 */
	private boolean active;
	private CostCenter costCenter;
	private ContactPerson contactPerson;
	private PlantDepartment plantDepartment;
	/**
	 * Null until set; its Day objects suit Day.getPreviousDeliveryDay, which matches days by ID 1
	 * (Monday) to 7 (Sunday) and returns 0 when no other day is in the list.
	 */
	private ArrayList<Day> allDeliveryDays;
	/**
	 * Null until set; getAllDistributionPointsPerCustomer does not fill it but links each point
	 * back to its department instead.
	 */
	private ArrayList<DistributionPoint> distributionPoints;
	/**
	 * A short, so values above 32767 do not fit.
	 */
	private short occupancy;
	/**
	 * These four flags are false on a new instance.
	 */
	private boolean standardPackAmount;
	private boolean bulkDeliveries;
	private boolean excludeFromBulkDelivery;
	private boolean delNoteToEmail;
	/**
	 * Kept as a free string with no format check.
	 */
	private String legacyDepartmentCode;
	private String sortAddress;

	public Department() {
		super();
	}

	public Department(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public ArrayList<Day> getAllDeliveryDays() {
		return allDeliveryDays;
	}

	public void setAllDeliveryDays(ArrayList<Day> allDeliveryDays) {
		this.allDeliveryDays = allDeliveryDays;
	}

	public ArrayList<DistributionPoint> getDistributionPoints() {
		return distributionPoints;
	}

	public void setDistributionPoints(ArrayList<DistributionPoint> distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public boolean isStandardPackAmount() {
		return standardPackAmount;
	}

	public void setStandardPackAmount(boolean standardPackAmount) {
		this.standardPackAmount = standardPackAmount;
	}

	public boolean isBulkDeliveries() {
		return bulkDeliveries;
	}

	public void setBulkDeliveries(boolean bulkDeliveries) {
		this.bulkDeliveries = bulkDeliveries;
	}

	public boolean isExcludeFromBulkDelivery() {
		return excludeFromBulkDelivery;
	}

	public void setExcludeFromBulkDelivery(boolean excludeFromBulkDelivery) {
		this.excludeFromBulkDelivery = excludeFromBulkDelivery;
	}

	public boolean isDelNoteToEmail() {
		return delNoteToEmail;
	}

	public void setDelNoteToEmail(boolean delNoteToEmail) {
		this.delNoteToEmail = delNoteToEmail;
	}

	public String getLegacyDepartmentCode() {
		return legacyDepartmentCode;
	}

	public void setLegacyDepartmentCode(String legacyDepartmentCode) {
		this.legacyDepartmentCode = legacyDepartmentCode;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}
}
