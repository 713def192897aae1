/*
 * Request object extending GatewayRequestDTO that holds one contact person's number, name,
 * function code, contact channels, active flag and invoice flag. Every field is a String or a
 * wrapper, so any of them can be left null, and the setters store what they get without checks.
 */
package obvatia.rest.gateway.dtos;

public class ContactPersonContactPersonTypeDTO extends GatewayRequestDTO {

	private Long contactPersonNumber;
	private String name;
	/**
	 * Only the function's code is held, and its description is not part of this object.
	 */
	private String contactPersonFunctionCode;
	private Boolean active;
	/**
	 * Email, phone, mobile and fax are plain Strings with no format check here.
	 */
	private String email;
	private String phone;
	private String mobilePhone;
	private String fax;
	private Boolean invoiceContactPerson;

	public Long getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(Long contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactPersonFunctionCode() {
		return contactPersonFunctionCode;
	}

	public void setContactPersonFunctionCode(String contactPersonFunctionCode) {
		this.contactPersonFunctionCode = contactPersonFunctionCode;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public Boolean getInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(Boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}
}
