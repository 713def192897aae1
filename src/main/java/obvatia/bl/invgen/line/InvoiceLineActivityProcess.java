package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Keeps the parts of an invoice line per processing business unit (and, when invoices are split
 * per cost center, per cost center): quantity and amount.
 */
@Service
public class InvoiceLineActivityProcess implements IABSInjectable {

	/**
	 * Adds quantity and amount to the part of the business unit and cost center, adding that part
	 * when there is none yet; the year and week of the quantity do not split the parts.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertOrUpdateInvoiceLineActivitiesPerProcBU(List invoiceLineActivities, BusinessUnit processBU, CostCenter costCenter,
			int year, int week, double quantity, double amount) {
		// A missing business unit or cost center is keyed as -1, so all parts without one merge
		// into a single part.
		long buID = processBU == null ? -1 : processBU.getID();
		long costCenterID = costCenter == null ? -1 : costCenter.getID();
		// Only the first matching part is increased, and the method returns at once, so the list
		// never gets a second part for the same key.
		for (Object o : invoiceLineActivities) {
			InvoiceLineActivity activity = (InvoiceLineActivity) o;
			if (id(activity.getProcessingBusinessUnit()) == buID && (activity.getCostCenter() == null ? -1 : activity.getCostCenter().getID()) == costCenterID) {
				activity.setQuantity(activity.getQuantity() + quantity);
				activity.setAmount(activity.getAmount() + amount);
				return;
			}
		}
		InvoiceLineActivity activity = new InvoiceLineActivity();
		activity.setProcessingBusinessUnit(processBU);
		activity.setCostCenter(costCenter);
		activity.setQuantity(quantity);
		activity.setAmount(amount);
		invoiceLineActivities.add(activity);
	}

	/**
	 * The same for the parts kept per price; the amounts are worked out by
	 * processInvoiceLineActivitiesPerProc.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(Map invoiceLineActivitiesPerPrice, BusinessUnit processBU, CostCenter costCenter,
			Date date, double quantity, double price) {
		// The parts are grouped by the exact double value of the price. Prices that differ even in
		// the last digit get separate lists.
		List activities = (List) invoiceLineActivitiesPerPrice.get(Double.valueOf(price));
		if (activities == null) {
			activities = new ArrayList<InvoiceLineActivity>();
			invoiceLineActivitiesPerPrice.put(Double.valueOf(price), activities);
		}
		// The amount is added as 0 here; it is set later from the summed quantity by
		// processInvoiceLineActivitiesPerProc.
		insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, processBU, costCenter, 0, 0, quantity, 0);
	}

	/**
	 * Gives each part the amount of its quantity (times the quantity factor) at the price divided
	 * by the price factor, less the discount percentage, rounded to the decimals.
	 */
	@SuppressWarnings("rawtypes")
	public void processInvoiceLineActivitiesPerProc(List invoiceLineActivities, double price, double discount, int decimals, int priceFactor,
			double quantityFactor) {
		if (invoiceLineActivities == null) {
			return;
		}
		// A price factor of 0 or below counts as 1, so there is never a division by zero.
		int factor = priceFactor > 0 ? priceFactor : 1;
		for (Object o : invoiceLineActivities) {
			InvoiceLineActivity activity = (InvoiceLineActivity) o;
			// -999 marks "no price" and gives amount 0. Example: quantity 10, quantity factor 1,
			// price 250, price factor 100 and discount 10 give 10 × 2.5 × 0.9 = 22.50 at 2
			// decimals.
			activity.setAmount(price == -999 ? 0
					: ABSNumberUtils.round(activity.getQuantity() * quantityFactor * (price / factor) * (100.0 - discount) / 100.0, decimals));
		}
	}

	/**
	 * Hands the parts per business unit to the invoice line.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void createInvoiceLineActivitiesPerProcBU(List invoiceLineActivities, InvoiceLine invLine) {
		// The invoice line gets its own list, so parts added to the given list later do not reach
		// it; the part objects themselves are shared.
		invLine.setAllInvoiceLineActivities(new ArrayList<InvoiceLineActivity>(invoiceLineActivities));
	}

	/**
	 * The parts of one cost center.
	 */
	@SuppressWarnings("rawtypes")
	public List<InvoiceLineActivity> extractILABasedOnCostCenter(List invoiceLineActivities, long costCenterID) {
		if (invoiceLineActivities == null) {
			return new ArrayList<>();
		}
		// Parts without a cost center are never returned. A null list gives an empty list.
		return ((List<?>) invoiceLineActivities).stream().map(o -> (InvoiceLineActivity) o)
				.filter(a -> a.getCostCenter() != null && a.getCostCenter().getID() == costCenterID).collect(Collectors.toList());
	}

	private static long id(BusinessUnit businessUnit) {
		return businessUnit == null ? -1 : businessUnit.getID();
	}
}
