/*
 * Carries a delivery point of a customer as a serializable bean documented in the API schema as
 * "DeliveryPointInfo". It nests an address, a list of business hours and a contact person, and
 * holds the break times as plain Strings whose format this class does not check. Each setter
 * stores its argument as given, and the list passed to setBusinessHours is kept by reference.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.List;

@Schema(description = "DeliveryPointInfo")
public class DeliveryPointInfoDTO implements Serializable {

	private long customerNumber;
	private String deliveryPointCode;
	private String description;
	/**
	 * Stored as a primitive, so it defaults to false, while its getter and setter below expose it
	 * as a Boolean wrapper.
	 */
	private boolean active;
	private String sortAddress;
	private AddressInfo deliveryAddress;
	private List<BusinessHoursInfo> businessHours;
	private String breakStartTime;
	private String breakEndTime;
	private ContactPersonInfoDTO contactPerson;

	public DeliveryPointInfoDTO() {
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Autoboxes the primitive field, so this getter returns TRUE or FALSE and never null.
	 */
	public Boolean getActive() {
		return active;
	}

	/**
	 * Unboxes the argument into the primitive field, so passing null throws a NullPointerException
	 * instead of clearing the value.
	 */
	public void setActive(Boolean active) {
		this.active = active;
	}

	public AddressInfo getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(AddressInfo deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public List<BusinessHoursInfo> getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(List<BusinessHoursInfo> businessHours) {
		this.businessHours = businessHours;
	}

	public String getBreakStartTime() {
		return breakStartTime;
	}

	public void setBreakStartTime(String breakStartTime) {
		this.breakStartTime = breakStartTime;
	}

	public String getBreakEndTime() {
		return breakEndTime;
	}

	public void setBreakEndTime(String breakEndTime) {
		this.breakEndTime = breakEndTime;
	}

	public ContactPersonInfoDTO getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPersonInfoDTO contactPerson) {
		this.contactPerson = contactPerson;
	}

}
