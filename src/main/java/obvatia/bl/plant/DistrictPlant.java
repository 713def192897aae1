/*
 * A persistent district with a code, a plant and an employee; the only constructor takes an id.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class DistrictPlant extends PersistentObject {

	private String code;
	private Plant plant;
	/**
	 * Held as a reference only and null until set; this class does not check that the employee
	 * belongs to the same plant.
	 */
	private Employee employee;

	public DistrictPlant(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}
}
