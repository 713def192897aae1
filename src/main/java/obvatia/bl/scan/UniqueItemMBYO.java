package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.ReasonCode;

/**
 * A unique (scanned) garment bought out by the customer (merchandise buy-out, table UNIQUEITEMMBYO), with the reason it left circulation and the invoice line that charged it.
 */
public class UniqueItemMBYO extends PersistentObject {

	/**
	 * Neither constructor sets the reason code or the invoice line. Both stay null until set.
	 */
	private ReasonCode reasonCode;
	private InvoiceLine invoiceLine;

	public UniqueItemMBYO() {
		super();
	}

	/**
	 * No field links to the unique item; only this ID is held.
	 */
	public UniqueItemMBYO(long id) {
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
