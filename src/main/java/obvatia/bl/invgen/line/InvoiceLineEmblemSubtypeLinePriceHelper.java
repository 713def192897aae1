package obvatia.bl.invgen.line;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.garment.PDLabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * The price of the printed labels of an invoice: the price of their label layout in force at the
 * end of the invoice.
 */
public class InvoiceLineEmblemSubtypeLinePriceHelper {

	private final PDLabelLayoutPrice pdLabelLayoutPrice;
	/**
	 * Every label priced by one helper is priced on the same date.
	 */
	private final Date priceDate;

	InvoiceLineEmblemSubtypeLinePriceHelper(PDLabelLayoutPrice pdLabelLayoutPrice, Date priceDate) {
		this.pdLabelLayoutPrice = pdLabelLayoutPrice;
		this.priceDate = priceDate;
	}

	/**
	 * The price of the label, null when its layout has no price.
	 */
	public Double getFinalPrice(PrintQueue printQueue) throws ServerArchipelException {
		// A label without a layout has no price. The result is then null, not -999, so callers
		// must check for null.
		if (printQueue.getLabelLayout() == null) {
			return null;
		}
		LabelLayoutPrice price = pdLabelLayoutPrice.getActualPrice(printQueue.getLabelLayout().getID(), priceDate);
		return price == null ? null : Double.valueOf(price.getPrice());
	}
}
