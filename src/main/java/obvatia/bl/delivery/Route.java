/*
 * Holds one persisted route: its number and description, plus references to a plant, a driving
 * day, a managing employee, a depot and a district plant. Values pass through plain getters and
 * setters that neither check nor copy them, so any reference may be null and is shared with the
 * caller.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

public class Route extends PersistentObject {
	private int routeNumber;
	private String description;
	private Plant plant;
	private Day drivingDay;
	private Employee routeManager;
	/**
	 * Depot and district plant are separate references next to plant; nothing here checks that
	 * they agree with it.
	 */
	private Depot depot;
	private DistrictPlant districtPlant;

	/**
	 * Leaves the ID to PersistentObject's no-argument constructor.
	 */
	public Route() {
	}

	public Route(long id) {
		super(id);
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Day getDrivingDay() {
		return drivingDay;
	}

	public void setDrivingDay(Day drivingDay) {
		this.drivingDay = drivingDay;
	}

	public Employee getRouteManager() {
		return routeManager;
	}

	public void setRouteManager(Employee routeManager) {
		this.routeManager = routeManager;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public DistrictPlant getDistrictPlant() {
		return districtPlant;
	}

	public void setDistrictPlant(DistrictPlant districtPlant) {
		this.districtPlant = districtPlant;
	}
}
