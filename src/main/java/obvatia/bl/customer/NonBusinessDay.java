package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A day a customer (or one of its departments) is closed or open: close status 1 closed, 2 closed
 * for delivery, 3 open (a department open on a day its customer is closed), 4 closed with rent stop.
 */
public class NonBusinessDay extends PersistentObject implements IPOChild {

	private Customer customer;
	/**
	 * Null when the day applies to the whole customer rather than one department.
	 */
	private Department department;
	/**
	 * A date only, with no time part.
	 */
	private Date nonBusinessDay;
	/**
	 * One of 1 to 4 per the class comment. A new day starts at 0, which is none of them.
	 */
	private int closeStatus;
	/**
	 * Starts as a blank, as in GenericDiscount and MatColor.
	 */
	private char dbFlag = ' ';

	public NonBusinessDay() {
	}

	public NonBusinessDay(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Date getNonBusinessDay() {
		return nonBusinessDay;
	}

	public void setNonBusinessDay(Date nonBusinessDay) {
		this.nonBusinessDay = nonBusinessDay;
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
