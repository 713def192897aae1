/*
 * Collects the editable attributes of a department in one request object that extends
 * GatewayRequestDTO. Every field is a wrapper or a String, so each can be null on its own, which
 * lets a caller send only the attributes it means to touch. The class only stores values, and no
 * field is checked or derived from another here.
 */
package obvatia.rest.gateway.dtos;

/**
 * Department to add or change for a customer; fields left null keep their value (or take the
 * customer's default on add).
 */
public class AddModifyDepartmentRequestDTO extends GatewayRequestDTO {

	/**
	 * A Long rather than a long, so a number that was not sent stays null instead of becoming 0.
	 */
	private Long departmentNumber;
	private String description;
	private String costCenterCode;
	/**
	 * Only the contact person's number is held here, not the person's details.
	 */
	private Long contactPersonNumber;
	/**
	 * A Short, so the occupancy must fit in -32768 to 32767, and a larger count cannot be carried.
	 */
	private Short currentOccupancy;
	/**
	 * Boolean flags like this one have three states, true, false and null, so false is never
	 * assumed for a flag that was not sent.
	 */
	private Boolean active;
	private Boolean standardPackAmount;
	private Boolean sendDelNoteToEmail;
	/**
	 * Free text, with no format enforced here.
	 */
	private String sortAddress;
	private Boolean bulkDeliveriesDept;
	/**
	 * Kept apart from bulkDeliveriesDept, so both flags can be set at once, and this class does
	 * not reconcile them.
	 */
	private Boolean excludeFromBulkDelivery;
	/**
	 * Two separate department codes, each its own String, and neither is derived from the other or
	 * from departmentNumber.
	 */
	private String plantDepartmentCode;
	private String legacyDepartmentCode;
	/**
	 * One flag for each weekday from Monday to Sunday. Each is set on its own, so a request can
	 * change one day while leaving the others null.
	 */
	private Boolean deliveryMonday;
	private Boolean deliveryTuesday;
	private Boolean deliveryWednesday;
	private Boolean deliveryThursday;
	private Boolean deliveryFriday;
	private Boolean deliverySaturday;
	private Boolean deliverySunday;

	/**
	 * Getters return the stored wrapper as it is, so a caller that unboxes a null value, for
	 * example into a boolean, gets a NullPointerException.
	 */
	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public Long getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(Long contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public Short getCurrentOccupancy() {
		return currentOccupancy;
	}

	public void setCurrentOccupancy(Short currentOccupancy) {
		this.currentOccupancy = currentOccupancy;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getStandardPackAmount() {
		return standardPackAmount;
	}

	public void setStandardPackAmount(Boolean standardPackAmount) {
		this.standardPackAmount = standardPackAmount;
	}

	public Boolean getSendDelNoteToEmail() {
		return sendDelNoteToEmail;
	}

	public void setSendDelNoteToEmail(Boolean sendDelNoteToEmail) {
		this.sendDelNoteToEmail = sendDelNoteToEmail;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public Boolean getBulkDeliveriesDept() {
		return bulkDeliveriesDept;
	}

	public void setBulkDeliveriesDept(Boolean bulkDeliveriesDept) {
		this.bulkDeliveriesDept = bulkDeliveriesDept;
	}

	public Boolean getExcludeFromBulkDelivery() {
		return excludeFromBulkDelivery;
	}

	public void setExcludeFromBulkDelivery(Boolean excludeFromBulkDelivery) {
		this.excludeFromBulkDelivery = excludeFromBulkDelivery;
	}

	public String getPlantDepartmentCode() {
		return plantDepartmentCode;
	}

	public void setPlantDepartmentCode(String plantDepartmentCode) {
		this.plantDepartmentCode = plantDepartmentCode;
	}

	public String getLegacyDepartmentCode() {
		return legacyDepartmentCode;
	}

	public void setLegacyDepartmentCode(String legacyDepartmentCode) {
		this.legacyDepartmentCode = legacyDepartmentCode;
	}

	public Boolean getDeliveryMonday() {
		return deliveryMonday;
	}

	public void setDeliveryMonday(Boolean deliveryMonday) {
		this.deliveryMonday = deliveryMonday;
	}

	public Boolean getDeliveryTuesday() {
		return deliveryTuesday;
	}

	public void setDeliveryTuesday(Boolean deliveryTuesday) {
		this.deliveryTuesday = deliveryTuesday;
	}

	public Boolean getDeliveryWednesday() {
		return deliveryWednesday;
	}

	public void setDeliveryWednesday(Boolean deliveryWednesday) {
		this.deliveryWednesday = deliveryWednesday;
	}

	public Boolean getDeliveryThursday() {
		return deliveryThursday;
	}

	public void setDeliveryThursday(Boolean deliveryThursday) {
		this.deliveryThursday = deliveryThursday;
	}

	public Boolean getDeliveryFriday() {
		return deliveryFriday;
	}

	public void setDeliveryFriday(Boolean deliveryFriday) {
		this.deliveryFriday = deliveryFriday;
	}

	public Boolean getDeliverySaturday() {
		return deliverySaturday;
	}

	public void setDeliverySaturday(Boolean deliverySaturday) {
		this.deliverySaturday = deliverySaturday;
	}

	public Boolean getDeliverySunday() {
		return deliverySunday;
	}

	public void setDeliverySunday(Boolean deliverySunday) {
		this.deliverySunday = deliverySunday;
	}
}
