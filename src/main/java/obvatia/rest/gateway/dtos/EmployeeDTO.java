/*
 * Extends EmployeeMinInfoDTO with an employee's names, activity dates, workspot, function, device,
 * contact channels, remark, relief driver flag and username. Every field is nullable and each
 * setter stores its argument without checks, so a partly filled object is valid here.
 */
package obvatia.rest.gateway.dtos;

public class EmployeeDTO extends EmployeeMinInfoDTO {

	private String name;
	/**
	 * Kept apart from name, so the two may differ, and nothing here derives one from the other.
	 */
	private String searchName;
	/**
	 * Activity bounds held as Longs. Either can be null, and this class enforces no order between
	 * them.
	 */
	private Long dateActive;
	private Long dateInactive;
	/**
	 * An Integer number, not a code String like functionCode.
	 */
	private Integer workspot;
	/**
	 * The function and the mobile device are held by their codes only.
	 */
	private String functionCode;
	private String mobileDeviceCode;
	private String phoneNo;
	private String mobileNo;
	private String faxNo;
	private String email;
	private String remark;
	/**
	 * A Boolean wrapper, so true, false and unknown (null) are three distinct values.
	 */
	private Boolean reliefDriver;
	/**
	 * Kept separate from name and searchName.
	 */
	private String username;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public Long getDateActive() {
		return dateActive;
	}

	public void setDateActive(Long dateActive) {
		this.dateActive = dateActive;
	}

	public Long getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Long dateInactive) {
		this.dateInactive = dateInactive;
	}

	public Integer getWorkspot() {
		return workspot;
	}

	public void setWorkspot(Integer workspot) {
		this.workspot = workspot;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getReliefDriver() {
		return reliefDriver;
	}

	public void setReliefDriver(Boolean reliefDriver) {
		this.reliefDriver = reliefDriver;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
