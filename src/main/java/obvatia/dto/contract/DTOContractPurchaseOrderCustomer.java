/*
 * Holds one customer on a contract purchase order: the customer's number, name and default invoice
 * business unit ID, the start and end date, and the amount invoiced. It is created with only an
 * ID, which goes to the PersistentObject constructor. All other values arrive through setters, so
 * each stays at its default (0, 0.0 or null) until set.
 */
package obvatia.dto.contract;

import obvatia.bl.PersistentObject;

import java.sql.Date;

public class DTOContractPurchaseOrderCustomer extends PersistentObject {

	private Date startDate;
	private long customerNumber;
	private String customerName;
	private long customerDefaultInvoiceBusinessunitID;
	/**
	 * Stays null unless setEndDate is called, and getEndDate then returns null.
	 */
	private Date endDate;
	private double invoicedAmount;

	public DTOContractPurchaseOrderCustomer(long id) {
		super(id);
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerDefaultInvoiceBusinessunitID(long customerDefaultInvoiceBusinessunitID) {
		this.customerDefaultInvoiceBusinessunitID = customerDefaultInvoiceBusinessunitID;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getCustomerDefaultInvoiceBusinessunitID() {
		return customerDefaultInvoiceBusinessunitID;
	}

	public Date getEndDate() {
		return endDate;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}
}
