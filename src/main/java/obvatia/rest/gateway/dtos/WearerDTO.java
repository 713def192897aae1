/*
 * Carries one wearer: the wearer number, names, gender, active and inactive dates, emblem name,
 * the customer's own employee number, a pool flag, a remark and the wearer's employments. Most
 * fields are primitives or strings set without checks; the employments are a list reference that
 * is stored and returned as given.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * A wearer of a customer with its employments.
 */
public class WearerDTO extends GatewayRequestDTO {

	/**
	 * A long, so an unset wearer number reads 0.
	 */
	private long wearerNumber;
	private String fullName;
	private String searchName;
	private String firstName;
	/**
	 * gender and myGender are two separate fields set independently; nothing here keeps them in
	 * step.
	 */
	private String gender;
	/**
	 * Both dates are primitive longs, so an unset date reads 0.
	 */
	private long dateActive;
	private String emblemName;
	private String customerEmployeeNumber;
	/**
	 * Boolean, so this flag can be null besides true or false.
	 */
	private Boolean dummyForPool;
	private long dateInactive;
	private String remark;
	private String myGender;
	/**
	 * Each employment carries its own wearerNumber field; nothing here checks that it matches this
	 * wearer's number, and the list is null until set.
	 */
	private List<WearerEmploymentDTO> wearerEmployments;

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

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getDateActive() {
		return dateActive;
	}

	public void setDateActive(long dateActive) {
		this.dateActive = dateActive;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public Boolean getDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(Boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public long getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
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

	public List<WearerEmploymentDTO> getWearerEmployments() {
		return wearerEmployments;
	}

	public void setWearerEmployments(List<WearerEmploymentDTO> wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}
}
