/*
 * Serializable bean holding the customer number, an optional department number, the day as a long
 * and a close status text.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * One non business day of a customer; the department number is null for a customer-wide day.
 */
public class GetNonBusinessDayResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerNumber;
	/**
	 * Boxed Long, unlike the customer number, so only this field can be null. The customer number
	 * and date are primitives and read 0 when unset.
	 */
	private Long departmentNumber;
	private long date;
	private String closeStatus;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(String closeStatus) {
		this.closeStatus = closeStatus;
	}
}
