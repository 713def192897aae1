/*
 * Holds one contact person of a customer: a number, name, email, phone, mobile and fax, an active
 * flag, whether they are the invoice contact, and their function. It can be created with or
 * without an ID and stores each value as given, with no format checks.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class ContactPerson extends PersistentObject {

	/**
	 * Back reference to the customer; assigning it changes only this field, not anything on the
	 * Customer object.
	 */
	private Customer customer;
	/**
	 * Any int is accepted; nothing here keeps numbers unique per customer.
	 */
	private int contactPersonNumber;
	private String name;
	private String eMail;
	private String phone;
	private String mobilePhone;
	private String fax;
	private boolean active;
	/**
	 * Defaults to false; this class does not stop several persons of one customer from all being
	 * flagged as invoice contact.
	 */
	private boolean invoiceContactPerson;
	private ContactPersonFunction contactPersonFunction;

	public ContactPerson() {
		super();
	}

	public ContactPerson(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(int contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isInvoiceContactPerson() {
		return invoiceContactPerson;
	}

	public void setInvoiceContactPerson(boolean invoiceContactPerson) {
		this.invoiceContactPerson = invoiceContactPerson;
	}

	public ContactPersonFunction getContactPersonFunction() {
		return contactPersonFunction;
	}

	public void setContactPersonFunction(ContactPersonFunction contactPersonFunction) {
		this.contactPersonFunction = contactPersonFunction;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}
}
