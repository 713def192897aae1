/*
 * Accumulator for one group of labels on an invoice line. Price, label code and description are
 * fixed at construction, while bill quantity and amount can be changed as more labels are summed.
 * Three lists hold the group's cost center report lines, cost center invoice lines and business
 * unit activity parts. They start empty and the getters hand out the list objects themselves, so
 * callers add to them in place.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of one invoice line subtype (and label layout) summed up for an invoice line, with
 * their cost center and business unit parts.
 */
public class InvoiceLineEmblemSubtypeLine {

	private double billQty;
	private double amount;
	/**
	 * Price, code and description are final, so a group with a different price needs a new
	 * instance.
	 */
	private final double price;
	private final String labelCode;
	private final String description;
	/**
	 * The lists start empty and are never null unless a setter passes null.
	 */
	private List<CostCenterReport> costCenterReportLines = new ArrayList<>();
	private List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
	/**
	 * This list can be passed to
	 * InvoiceLineActivityProcess.insertOrUpdateInvoiceLineActivitiesPerProcBU, which adds to a
	 * matching part in the list or appends a new one.
	 */
	private List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU = new ArrayList<>();

	public InvoiceLineEmblemSubtypeLine(double billQty, double amount, double price, String labelCode, String description) {
		this.billQty = billQty;
		this.amount = amount;
		this.price = price;
		this.labelCode = labelCode;
		this.description = description;
	}

	public double getBillQty() {
		return billQty;
	}

	public void setBillQty(double billQty) {
		this.billQty = billQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public String getLabelCode() {
		return labelCode;
	}

	public String getDescription() {
		return description;
	}

	public List<CostCenterReport> getCostCenterReportLines() {
		return costCenterReportLines;
	}

	public void setCostCenterReportLines(List<CostCenterReport> costCenterReportLines) {
		this.costCenterReportLines = costCenterReportLines;
	}

	public List<CostCenterInvoiceLine> getCostCenterInvoiceLines() {
		return costCenterInvoiceLines;
	}

	public void setCostCenterInvoiceLines(List<CostCenterInvoiceLine> costCenterInvoiceLines) {
		this.costCenterInvoiceLines = costCenterInvoiceLines;
	}

	public List<InvoiceLineActivity> getInvoiceLineActivitiesPerProcBU() {
		return invoiceLineActivitiesPerProcBU;
	}

	public void setInvoiceLineActivitiesPerProcBU(List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU) {
		this.invoiceLineActivitiesPerProcBU = invoiceLineActivitiesPerProcBU;
	}
}
