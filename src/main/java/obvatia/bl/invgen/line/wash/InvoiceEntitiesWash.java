package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The price lists the rent and wash lines of a customer's invoices are priced from, read once per
 * invoice end date.
 */
public class InvoiceEntitiesWash {

	private final PricesPDHelper pdPrices;
	/**
	 * Keyed by invoice end date alone, so one instance holds the price lists of one customer only.
	 */
	private final Map<Date, List<PriceListPerCustomer>> rentPriceLists = new HashMap<>();

	public InvoiceEntitiesWash(PricesPDHelper pdPrices) {
		this.pdPrices = pdPrices;
	}

	/**
	 * The customer's rent price lists (price type 2) active at the end of the invoice.
	 */
	public List<PriceListPerCustomer> getRentPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		List<PriceListPerCustomer> lists = rentPriceLists.get(invoiceHeader.getEndDate());
		// A list read once is reused for every invoice with the same end date. A null result looks
		// like a miss, so it is read again on the next call.
		if (lists == null) {
			lists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), PriceListPerCustomer.class);
			rentPriceLists.put(invoiceHeader.getEndDate(), lists);
		}
		return lists;
	}

	/**
	 * The rent discount lists of the customer: discounts exist per contract line only, so there
	 * are none.
	 */
	public List<DiscountListPerCustomer> getRentDiscountPriceList(InvoiceHeader invoiceHeader) {
		// A new list on every call, so a caller adding to it changes no other caller's list.
		return new ArrayList<>();
	}
}
