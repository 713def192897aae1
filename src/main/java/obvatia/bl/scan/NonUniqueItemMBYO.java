package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.ReasonCode;

/**
 * Garments without unique ID bought out by the customer (merchandise buy-out, table NONUNIQUEITEMMBYO), with the reason and the invoice line that charged them.
 */
public class NonUniqueItemMBYO extends PersistentObject {

	/**
	 * This class holds only the reason and the invoice line; what was bought out is not kept here.
	 */
	private ReasonCode reasonCode;
	private InvoiceLine invoiceLine;

	public NonUniqueItemMBYO() {
		super();
	}

	public NonUniqueItemMBYO(long id) {
		super(id);
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}
}
