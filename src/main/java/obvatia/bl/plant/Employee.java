/*
 * A persistent employee with a number, names, an email, a plant, a function, an active period, an
 * int workspot and a relief-driver flag. All fields are set through setters, and nothing here
 * checks them against one another.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import java.sql.Date;

public class Employee extends PersistentObject {

	/**
	 * A separate field from the inherited id, so the two can differ.
	 */
	private long employeeNumber;
	private String name;
	private String searchName;
	private String email;
	private Plant plant;
	private EmployeeFunction employeeFunction;
	/**
	 * java.sql.Date values that stay null until set; nothing here checks that dateInactive falls
	 * after dateActive.
	 */
	private Date dateActive;
	private Date dateInactive;
	/**
	 * A bare int whose values are not named here; it is 0 until set.
	 */
	private int workspot;
	private boolean reliefDriver;

	/**
	 * This explicit super() call does the same as the implicit one.
	 */
	public Employee() {
		super();
	}

	public Employee(long id) {
		super(id);
	}

	public long getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public EmployeeFunction getEmployeeFunction() {
		return employeeFunction;
	}

	public void setEmployeeFunction(EmployeeFunction employeeFunction) {
		this.employeeFunction = employeeFunction;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public int getWorkspot() {
		return workspot;
	}

	public void setWorkspot(int workspot) {
		this.workspot = workspot;
	}

	public boolean isReliefDriver() {
		return reliefDriver;
	}

	public void setReliefDriver(boolean reliefDriver) {
		this.reliefDriver = reliefDriver;
	}
}
