/*
 * Static factory that builds a label price helper fixed to the invoice's end date, with the label
 * layout price access looked up from the application context.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.dal.garment.PDLabelLayoutPrice;

/**
 * Makes the price helper of the printed labels of an invoice.
 */
public final class InvoiceLineEmblemSubtypeLinePriceHelperFactory {

	/**
	 * No instances; call getHelper.
	 */
	private InvoiceLineEmblemSubtypeLinePriceHelperFactory() {
	}

	public static InvoiceLineEmblemSubtypeLinePriceHelper getHelper(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) {
		return new InvoiceLineEmblemSubtypeLinePriceHelper(Main.getBean(PDLabelLayoutPrice.class), invoiceHeader.getEndDate());
	}
}
