/*
 * Holds a customer's wearer with a number, a name, a customer employee number, an inactive date
 * and a pool flag, and owns a list of WearerEmployment records.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A wearer of a customer and his employments.
 */
public class Wearer extends PersistentObject {
	private Customer customer;
	private long wearerNumber;
	private String fullName;
	private String customerEmployeeNumber;
	/**
	 * Null until set; nothing here compares it with any other date or derives an active flag from
	 * it.
	 */
	private Date dateInactive;
	private boolean dummyForPool;
	/**
	 * Starts as an empty ArrayList, so getWearerEmployments returns null only after null has been
	 * set. The getter returns this list itself, so a caller's add or remove changes the wearer.
	 * The setter stores the caller's list without copying it, so both sides share it. Adding an
	 * employment here does not set that employment's wearer field.
	 */
	private List<WearerEmployment> wearerEmployments = new ArrayList<>();

	public Wearer() {
	}

	public Wearer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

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

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public List<WearerEmployment> getWearerEmployments() {
		return wearerEmployments;
	}

	public void setWearerEmployments(List<WearerEmployment> wearerEmployments) {
		this.wearerEmployments = wearerEmployments;
	}
}
