/*
 * Carries one purchase order number of a contract together with the invoice tied to it: the
 * invoice's header ID, number, date and status ID, the value invoiced and the value remaining. An
 * instance is built with an ID and optionally the PO number, then filled field by field through
 * the setters. Nothing is computed here, so remainedValue holds whatever the caller sets and is
 * not derived from invoicedValue.
 */
package obvatia.dto.contract;

import obvatia.bl.PersistentObject;

import java.sql.Date;

public class DTOContractPONumber extends PersistentObject {

	private String poNumber;
	private long invoiceHeaderID;
	private String invoiceNumber;
	private Date invoiceDate;
	private long invoiceStatusID;
	private double invoicedValue;
	private double remainedValue;

	/**
	 * Leaves poNumber null until setPoNumber is called; the numeric fields start at 0 and
	 * invoiceDate at null.
	 */
	public DTOContractPONumber(long id) {
		super(id);
	}

	public DTOContractPONumber(long id, String poNumber) {
		super(id);
		this.poNumber = poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceStatusID(long invoiceStatusID) {
		this.invoiceStatusID = invoiceStatusID;
	}

	public void setInvoicedValue(double invoicedValue) {
		this.invoicedValue = invoicedValue;
	}

	public void setRemainedValue(double remainedValue) {
		this.remainedValue = remainedValue;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public long getInvoiceStatusID() {
		return invoiceStatusID;
	}

	public double getInvoicedValue() {
		return invoicedValue;
	}

	public double getRemainedValue() {
		return remainedValue;
	}
}
