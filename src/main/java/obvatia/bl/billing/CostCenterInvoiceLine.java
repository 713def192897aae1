/*
 * Carries one cost center's share of an invoice line. The numeric fields start at zero, and each
 * setter replaces the value rather than adding to it.
 */
package obvatia.bl.billing;

import java.io.Serializable;

import obvatia.bl.customer.CostCenter;

/**
 * The part of an invoice line billed to one cost center: billed and delivered quantity and
 * amount.
 */
public class CostCenterInvoiceLine implements Serializable {

	private CostCenter costCenter;
	/**
	 * The billed quantity, kept apart from deliveredQty so the two can differ.
	 */
	private double quantity;
	private double deliveredQty;
	private double amount;

	public CostCenterInvoiceLine() {
	}

	/**
	 * Sets only the cost center; quantity, delivered quantity and amount stay zero.
	 */
	public CostCenterInvoiceLine(CostCenter costCenter) {
		this.costCenter = costCenter;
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

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
