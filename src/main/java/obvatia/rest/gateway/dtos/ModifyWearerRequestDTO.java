/*
 * Carries the wearer fields that a modify request can change, with the wearer identified by
 * wearerNumber, on top of the GatewayRequestDTO fields. Setters store values as given with no
 * checks, so any field left unset keeps its default.
 */
package obvatia.rest.gateway.dtos;

public class ModifyWearerRequestDTO extends GatewayRequestDTO {
	/**
	 * This is a primitive long, so an unset wearer number reads as 0 rather than null.
	 */
	private long wearerNumber;
	private String fullName;
	private String searchName;
	private String emblemName;
	private String firstName;
	private String customerEmployeeNumber;
	/**
	 * This Character may be null. It is independent of myGender, and neither setter reads or
	 * updates the other field.
	 */
	private Character gender;
	/**
	 * This is a Boolean, so it has three states: true, false, and null when unset.
	 */
	private Boolean dummyForPool;
	/**
	 * Like wearerNumber, this is primitive, so an unset date reads as 0 rather than null.
	 */
	private long dateActive;
	private String remark;
	private String myGender;

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public Character getGender() {
		return gender;
	}

	public void setGender(Character gender) {
		this.gender = gender;
	}

	public Boolean getDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(Boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public long getDateActive() {
		return dateActive;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMyGender() {
		return myGender;
	}

	public void setMyGender(String myGender) {
		this.myGender = myGender;
	}
}
