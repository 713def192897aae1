/*
 * Describes one invoice against a contract purchase order: the invoice number, date and status ID,
 * the customer's ID, number and name, and the value. The instance is created with only an ID,
 * passed to the PersistentObject constructor, and filled through setters. Nothing here sums or
 * checks the values.
 */
package obvatia.dto.contract;

import obvatia.bl.PersistentObject;

import java.sql.Date;

public class DTOContractPurchaseOrderUsage extends PersistentObject {

	/**
	 * Unlike DTOContractPONumber, the invoice number here is a long rather than a String, so a
	 * caller copying between the two must convert it.
	 */
	private long invoiceNumber;
	private Date invoiceDate;
	private long customerId;
	private long customerNumber;
	private String customerName;
	private double value;
	private long invoiceStatusId;

	public DTOContractPurchaseOrderUsage(long id) {
		super(id);
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setInvoiceStatusId(long invoiceStatusId) {
		this.invoiceStatusId = invoiceStatusId;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public long getCustomerId() {
		return customerId;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public double getValue() {
		return value;
	}

	public long getInvoiceStatusId() {
		return invoiceStatusId;
	}
}
