package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Activity;

/**
 * The activity an invoice was made for, when invoices are split per activity (table
 * ACTIVITYPERINVOICE), and whether the cut-off date of the activity is restored when the invoice
 * is removed.
 */
public class ActivityPerInvoice extends PersistentObject {

	/**
	 * The activity and invoice this row links. Both stay null until set.
	 */
	private Activity activity;
	private InvoiceHeader invoiceHeader;
	/**
	 * When true, removing the invoice sets the activity's cut-off date back. This class only
	 * carries the flag and does nothing with it itself.
	 */
	private boolean restoreCutOffDate;

	public ActivityPerInvoice() {
		super();
	}

	public ActivityPerInvoice(long id) {
		super(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public boolean isRestoreCutOffDate() {
		return restoreCutOffDate;
	}

	public void setRestoreCutOffDate(boolean restoreCutOffDate) {
		this.restoreCutOffDate = restoreCutOffDate;
	}
}
