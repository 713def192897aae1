/*
 * Answers the start of a work order at a workstation. It gives the internal ID and the number that
 * WorkOrderRequestDTO scans, the reference number, and the customer by ID, number and name. It
 * also tells whether the order is for a wearer, the date it is needed, and the order's lines.
 */
package obvatia.dto.wof.response;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The work order the workstation issues now, with its lines.
 */
public class WorkOrderResponseDTO extends RestBasicResponseDTO {

	private long workOrderID;
	private long workOrderNumber;
	private String referenceNumber;
	private long customerID;
	private long customerNumber;
	private String customerName;
	private boolean forWearer;
	/**
	 * A java.sql.Date, the JDBC type for a SQL DATE; it is null until it is set.
	 */
	private Date neededDate;
	/**
	 * The list starts empty, and the getter returns this same list so lines can be added in place;
	 * setLines swaps in the caller's list.
	 */
	private List<WorkOrderLineDTO> lines = new ArrayList<>();

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public boolean isForWearer() {
		return forWearer;
	}

	public void setForWearer(boolean forWearer) {
		this.forWearer = forWearer;
	}

	public Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(Date neededDate) {
		this.neededDate = neededDate;
	}

	public List<WorkOrderLineDTO> getLines() {
		return lines;
	}

	public void setLines(List<WorkOrderLineDTO> lines) {
		this.lines = lines;
	}
}
