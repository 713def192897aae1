package obvatia.bl.invgen;

import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.customer.CostCenter;

/**
 * A not charged line of a periodical invoice run with the cost center it falls to.
 */
public class DTONotChargedPeriodicalInvoiceLine {

	/**
	 * A plain holder with no persistence. Both fields are null until set.
	 */
	private NotChargedInvoiceLine notChargedInvoiceLine;
	private CostCenter costCenter;

	public NotChargedInvoiceLine getNotChargedInvoiceLine() {
		return notChargedInvoiceLine;
	}

	public void setNotChargedInvoiceLine(NotChargedInvoiceLine notChargedInvoiceLine) {
		this.notChargedInvoiceLine = notChargedInvoiceLine;
	}

	/**
	 * The cost center the line is charged to, which may differ from the customer's default.
	 */
	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}
}
