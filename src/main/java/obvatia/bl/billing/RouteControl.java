/*
 * Records one route run (route and plant, driving and original driving dates, return date and
 * time, driver, mileages and three status codes) as plain properties;
 * SettlementAndSoilCountProcessing loads one by ID and attaches it to each of the run's invoices
 * during settlement.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

import java.sql.Date;
import java.sql.Time;

/**
 * One run of a route on a driving date (table ROUTECONTROL), with its driver and statuses.
 */
public class RouteControl extends PersistentObject {

	private Route route;
	private Plant plant;
	private Date drivingDate;
	/**
	 * Kept apart from drivingDate; nothing here sets one from the other.
	 */
	private Date originalDrivingDate;
	/**
	 * The return moment is split over returnDate and returnTime.
	 */
	private Date returnDate;
	private Time startTime;
	private Time returnTime;
	private Employee driver;
	/**
	 * Mileages are doubles stored as given; nothing checks that endMileage is at least
	 * startMileage.
	 */
	private double startMileage;
	private double endMileage;
	/**
	 * The status codes are plain ints with no meaning defined in this class; each is 0 until set.
	 */
	private int packingstatus;
	private int invoicesGenStatus;
	/**
	 * completeSettlement writes 3 into ROUTECONTROL.SETTLEMENTSTATUS with updateColumn, not
	 * through setSettlementstatus, so an instance loaded before that call still holds the old
	 * value.
	 */
	private int settlementstatus;

	public RouteControl() {
		super();
	}

	public RouteControl(long id) {
		super(id);
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public Date getOriginalDrivingDate() {
		return originalDrivingDate;
	}

	public void setOriginalDrivingDate(Date originalDrivingDate) {
		this.originalDrivingDate = originalDrivingDate;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(Time returnTime) {
		this.returnTime = returnTime;
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public double getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(double endMileage) {
		this.endMileage = endMileage;
	}

	public int getPackingstatus() {
		return packingstatus;
	}

	public void setPackingstatus(int packingstatus) {
		this.packingstatus = packingstatus;
	}

	public int getInvoicesGenStatus() {
		return invoicesGenStatus;
	}

	public void setInvoicesGenStatus(int invoicesGenStatus) {
		this.invoicesGenStatus = invoicesGenStatus;
	}

	public int getSettlementstatus() {
		return settlementstatus;
	}

	public void setSettlementstatus(int settlementstatus) {
		this.settlementstatus = settlementstatus;
	}
}
