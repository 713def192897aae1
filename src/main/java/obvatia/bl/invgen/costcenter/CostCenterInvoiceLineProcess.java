package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Keeps the parts of an invoice line per cost center: billed and delivered quantity and amount.
 */
@Service
public class CostCenterInvoiceLineProcess implements IABSInjectable {

	public void insertOrUpdateCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, CostCenter costCenter, double quantity,
			double amount, boolean overwrite) {
		insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, quantity, amount, 0, overwrite);
	}

	/**
	 * Adds quantity, amount and delivered quantity to the part of the cost center (or with
	 * overwrite replaces them), adding that part when there is none yet.
	 */
	public void insertOrUpdateCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, CostCenter costCenter, double quantity,
			double amount, double deliveredQty, boolean overwrite) {
		// A null cost center is matched as -1, so all parts without a cost center are gathered in
		// one part.
		long costCenterID = costCenter == null ? -1 : costCenter.getID();
		CostCenterInvoiceLine line = null;
		for (CostCenterInvoiceLine l : costCenterInvoiceLines) {
			// Only the first matching part is updated; the loop never adds to a later duplicate.
			if ((l.getCostCenter() == null ? -1 : l.getCostCenter().getID()) == costCenterID) {
				line = l;
				break;
			}
		}
		if (line == null) {
			line = new CostCenterInvoiceLine(costCenter);
			costCenterInvoiceLines.add(line);
		} else if (!overwrite) {
			quantity += line.getQuantity();
			amount += line.getAmount();
			deliveredQty += line.getDeliveredQty();
		}
		line.setQuantity(quantity);
		line.setAmount(amount);
		line.setDeliveredQty(deliveredQty);
	}

	/**
	 * The same for the parts kept per price; the amounts are worked out by
	 * processCostCenterInvoice.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertOrUpdateCostCenterInvoiceHT(Map costCenterInvoiceLinesPerPrice, CostCenter costCenter, double quantity, double price) {
		// The key is the boxed price, compared by Double.equals. Prices differing only by
		// rounding, or 0.0 and -0.0, get separate lists.
		List<CostCenterInvoiceLine> lines = (List<CostCenterInvoiceLine>) costCenterInvoiceLinesPerPrice.get(Double.valueOf(price));
		if (lines == null) {
			lines = new ArrayList<>();
			costCenterInvoiceLinesPerPrice.put(Double.valueOf(price), lines);
		}
		// Amount 0 for now, and delivered quantity equals quantity. processCostCenterInvoice fills
		// in the amount later.
		insertOrUpdateCostCenterInvoice(lines, costCenter, quantity, 0, quantity, false);
	}

	/**
	 * Gives each part the amount of its quantity (times the quantity factor) at the price divided
	 * by the price factor, less the discount percentage, rounded to the decimals; returns the total.
	 */
	@SuppressWarnings("rawtypes")
	public double processCostCenterInvoice(List costCenterInvoiceLines, double price, double discount, int decimals, int priceFactor,
			double quantityFactor) {
		double total = 0;
		// A price of -999 returns 0 and leaves the amounts of the parts as they were.
		if (costCenterInvoiceLines == null || price == -999) {
			return total;
		}
		// A price factor of zero or less counts as 1, so there is never a division by zero.
		int factor = priceFactor > 0 ? priceFactor : 1;
		for (Object o : costCenterInvoiceLines) {
			CostCenterInvoiceLine line = (CostCenterInvoiceLine) o;
			// Example: quantity 10, quantity factor 1, price 250 with price factor 100 (2.50),
			// discount 10: 10 * 2.50 * 0.90 = 22.50.
			double amount = ABSNumberUtils.round(line.getQuantity() * quantityFactor * (price / factor) * (100.0 - discount) / 100.0, decimals);
			line.setAmount(amount);
			total += amount;
		}
		return total;
	}

	public List<CostCenterInvoiceLine> extractCostCenterInvoice(List<CostCenterInvoiceLine> costCenterInvoiceLines, long costCenterID) {
		if (costCenterInvoiceLines == null) {
			return new ArrayList<>();
		}
		// Parts without a cost center are never returned, whatever ID is asked for.
		return costCenterInvoiceLines.stream().filter(l -> l.getCostCenter() != null && l.getCostCenter().getID() == costCenterID)
				.collect(Collectors.toList());
	}

	public double getTotalAmountCostCenterInvoiceLine(List<CostCenterInvoiceLine> costCenterInvoiceLines) {
		double total = 0;
		if (costCenterInvoiceLines != null) {
			for (CostCenterInvoiceLine line : costCenterInvoiceLines) {
				total += line.getAmount();
			}
		}
		return total;
	}
}
