/*
 * A persistent consignment note for one customer and business unit on a delivery date, with its
 * number, status, route, stop number, employee and remark, all kept as plain settable fields.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class ConsignmentNote extends PersistentObject {
	/**
	 * The business number of the note, separate from the persistent ID;
	 * DeliveryProcesses.generateConsignmentForPackingNote returns it to the client, with 0 meaning
	 * no note was made.
	 */
	private long noteNumber;
	private Status status;
	private Customer customer;
	private BusinessUnit businessUnit;
	private Date deliveryDate;
	private Route route;
	/**
	 * A plain int beside the Route object, as on PackingNote, where createManualDeliveryNote
	 * copies in the planned stop number.
	 */
	private int stopNumber;
	private Employee employee;
	private String remark;

	public ConsignmentNote() {
	}

	public ConsignmentNote(long id) {
		super(id);
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
