package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * An invoice line adjusted and billed again on a contact (table INVOICELINEREBILL): the adjusted
 * line, the contact and the line that bills it again.
 */
public class InvoiceLineRebill extends PersistentObject {

	/**
	 * The lines and contact are held as bare IDs, not objects, so nothing is loaded with this row;
	 * all three are 0 until set.
	 */
	private long adjustedInvoiceLineID;
	private long contactID;
	private long rebilledInvoiceLineID;

	public InvoiceLineRebill() {
		super();
	}

	public InvoiceLineRebill(long id) {
		super(id);
	}

	public long getAdjustedInvoiceLineID() {
		return adjustedInvoiceLineID;
	}

	public void setAdjustedInvoiceLineID(long adjustedInvoiceLineID) {
		this.adjustedInvoiceLineID = adjustedInvoiceLineID;
	}

	public long getContactID() {
		return contactID;
	}

	public void setContactID(long contactID) {
		this.contactID = contactID;
	}

	public long getRebilledInvoiceLineID() {
		return rebilledInvoiceLineID;
	}

	public void setRebilledInvoiceLineID(long rebilledInvoiceLineID) {
		this.rebilledInvoiceLineID = rebilledInvoiceLineID;
	}
}
