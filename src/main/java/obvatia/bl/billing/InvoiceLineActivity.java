/*
 * Stores one share of an invoice line as a processing business unit, a cost center, an amount and
 * a quantity; InvoiceLine keeps these in its allInvoiceLineActivities list, while an activity
 * holds no reference back to its line.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

/**
 * The part of an invoice line's amount that belongs to one processing business unit.
 */
public class InvoiceLineActivity extends PersistentObject {

	private BusinessUnit processingBusinessUnit;
	/**
	 * Stored as given; nothing here checks that the activities of a line add up to the line's
	 * amount.
	 */
	private double amount;
	private CostCenter costCenter;
	private double quantity;

	public InvoiceLineActivity() {
		super();
	}

	public InvoiceLineActivity(long id) {
		super(id);
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
