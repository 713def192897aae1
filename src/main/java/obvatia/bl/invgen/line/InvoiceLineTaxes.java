package obvatia.bl.invgen.line;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The tax groups of the invoice lines of a customer.
 */
@Service
public class InvoiceLineTaxes implements IABSInjectable {

	private PDTaxGroup pdTaxGroup;

	/**
	 * The tax group per invoice line type in the customer's country: the one set for subtype 0 of
	 * the type, else the first set for one of its subtypes.
	 */
	public HashMap<Integer, TaxGroup> getTaxGroupPerInvoiceLineType(AbstractCustomerInvoiceGenerator<?> custInvGen, Object invoiceEntity,
			long customerID, long countryID, boolean onlyActive) throws ServerArchipelException {
		HashMap<Integer, TaxGroup> result = new HashMap<>();
		for (Map.Entry<String, TaxGroup> entry : pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID).entrySet()) {
			// Inactive groups are skipped only when onlyActive is set.
			if (onlyActive && !entry.getValue().isActive()) {
				continue;
			}
			// The keys read as "type*subtype"; the star is escaped because split takes a regular
			// expression.
			String[] typeAndSubtype = entry.getKey().split("\\*");
			int type = Integer.parseInt(typeAndSubtype[0]);
			// Subtype 0 always overwrites what was taken before. Otherwise the first group met is
			// kept, and which one is met first depends on the map's iteration order.
			if ("0".equals(typeAndSubtype[1]) || !result.containsKey(type)) {
				result.put(type, entry.getValue());
			}
		}
		return result;
	}
}
