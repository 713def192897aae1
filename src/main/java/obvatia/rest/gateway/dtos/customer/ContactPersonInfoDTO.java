/*
 * Holds one contact person, keyed by customer number and contact person number, with a function
 * code, an active flag, mail, phone, mobile and fax, and flags for invoice and statement contact.
 * The Schema annotation gives the type the name ContactPersonInfo in the OpenAPI description. All
 * values are plain fields with getters and setters and no checks.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * A contact person of a customer as the gateway shows it.
 */
@Schema(description = "ContactPersonInfo")
public class ContactPersonInfoDTO implements Serializable {

	/**
	 * The numbers and flags are primitives, so when they are never set they read 0 and false, and
	 * a missing value looks the same as 0 or false.
	 */
	private long customerNumber;
	private long contactPersonNumber;
	private String name;
	private String contactPersonFunctionCode;
	/**
	 * The flags use is-getters, so bean-style mappers expose them under the names active,
	 * invoiceContactPerson and statementContactPerson.
	 */
	private boolean active;
	private String email;
	private String phone;
	private String mobilePhone;
	private String fax;
	private boolean invoiceContactPerson;
	private boolean statementContactPerson;

	/**
	 * A public no-argument constructor lets a mapper create the object first and then fill it
	 * through the setters.
	 */
	public ContactPersonInfoDTO() {
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(long contactPersonNumber) {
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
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

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public boolean isStatementContactPerson() {
		return statementContactPerson;
	}

	public void setStatementContactPerson(boolean statementContactPerson) {
		this.statementContactPerson = statementContactPerson;
	}
}
