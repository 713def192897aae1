/*
 * Groups a code, description, invoice frequency, flags for being active and being a financial
 * cluster, and an int for the financial year start. Each accessor reads or writes its field
 * without checks.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;

public class Cluster extends PersistentObject {

	private String code;
	private String description;
	private InvoiceFrequency invoiceFrequency;
	/**
	 * Defaults to false, so a new Cluster counts as inactive until setActive(true) is called.
	 */
	private boolean active;
	private boolean financialCluster;
	/**
	 * Stored as a plain int; this class sets no range for it.
	 */
	private int financialYearStart;

	public Cluster(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isFinancialCluster() {
		return financialCluster;
	}

	public void setFinancialCluster(boolean financialCluster) {
		this.financialCluster = financialCluster;
	}

	public int getFinancialYearStart() {
		return financialYearStart;
	}

	public void setFinancialYearStart(int financialYearStart) {
		this.financialYearStart = financialYearStart;
	}
}
