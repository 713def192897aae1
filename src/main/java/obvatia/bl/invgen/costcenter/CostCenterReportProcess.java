package obvatia.bl.invgen.costcenter;

import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Keeps the cost center report of an invoice line: its quantity and amount per cost center, year
 * and week.
 */
@Service
public class CostCenterReportProcess implements IABSInjectable {

	/**
	 * Adds the quantity and amount to the line of the cost center in the week, adding that line
	 * when there is none yet.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertOrUpdateCostCenterReport(List costCenterReportLines, CostCenter costCenter, int year, int week, double quantity,
			double amount) {
		// As with the invoice parts, a null cost center is matched as -1.
		long costCenterID = costCenter == null ? -1 : costCenter.getID();
		for (Object o : costCenterReportLines) {
			CostCenterReport line = (CostCenterReport) o;
			long lineCostCenterID = line.getCostCenter() == null ? -1 : line.getCostCenter().getID();
			// A line is identified by cost center, year and week together; the first match takes
			// the quantity and amount.
			if (lineCostCenterID == costCenterID && line.getYear() == year && line.getWeek() == week) {
				line.setQuantity(line.getQuantity() + quantity);
				line.setAmount(line.getAmount() + amount);
				return;
			}
		}
		CostCenterReport line = new CostCenterReport(costCenter, year, week);
		line.setQuantity(quantity);
		line.setAmount(amount);
		costCenterReportLines.add(line);
	}

	/**
	 * The same for the report lines kept per price: the quantity delivered on the date goes to
	 * the lines of the price; with withAmount the amount is added too, else it is worked out by
	 * processCostCenterReport.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void insertOrUpdateCostCenterReportHT(Map costCenterReportLinesPerPrice, CostCenter costCenter, Date date, double quantity,
			double price, boolean withAmount, double amount) {
		List lines = (List) costCenterReportLinesPerPrice.get(Double.valueOf(price));
		if (lines == null) {
			lines = new ArrayList<CostCenterReport>();
			costCenterReportLinesPerPrice.put(Double.valueOf(price), lines);
		}
		// The year is the one ABSDateUtils gives with the week number, so year and week are read
		// as a pair.
		insertOrUpdateCostCenterReport(lines, costCenter, ABSDateUtils.getYearNumberOfWeek(date), ABSDateUtils.getWeekNumber(date), quantity,
				withAmount ? amount : 0);
	}

	/**
	 * Defaults: amounts are calculated, and price factor and quantity factor are both 1.
	 */
	public double processCostCenterReport(List<CostCenterReport> costCenterReportLines, double price, double discount, int decimals) {
		return processCostCenterReport(costCenterReportLines, price, discount, decimals, true, 1, 1);
	}

	public double processCostCenterReport(List<CostCenterReport> costCenterReportLines, double price, double discount, int decimals,
			int priceFactor) {
		return processCostCenterReport(costCenterReportLines, price, discount, decimals, true, priceFactor, 1);
	}

	/**
	 * The total quantity of the report lines (each multiplied by the quantity factor); with
	 * calculateAmount each line also gets the amount of its quantity at the price (divided by the
	 * price factor) less the discount percentage, rounded to the decimals. A price of -999 (no
	 * price) gives no amount.
	 */
	public double processCostCenterReport(List<CostCenterReport> costCenterReportLines, double price, double discount, int decimals,
			boolean calculateAmount, int priceFactor, double quantityFactor) {
		double total = 0;
		if (costCenterReportLines == null) {
			return total;
		}
		// A price factor of zero or less counts as 1.
		int factor = priceFactor > 0 ? priceFactor : 1;
		for (CostCenterReport line : costCenterReportLines) {
			// The quantity is multiplied in place. Calling this again with a factor other than 1
			// multiplies it again.
			line.setQuantity(line.getQuantity() * quantityFactor);
			total += line.getQuantity();
			if (calculateAmount) {
				// Here -999 sets the amount to 0, unlike processCostCenterInvoice, which leaves
				// the amount untouched. Example: quantity 4, price 12.50, discount 20: 4 * 12.50 *
				// 0.80 = 40.00.
				line.setAmount(price == -999 ? 0 : ABSNumberUtils.round(line.getQuantity() * (price / factor) * (100.0 - discount) / 100.0, decimals));
			}
		}
		return total;
	}

	/**
	 * The report lines of one cost center.
	 */
	public List<CostCenterReport> extractCostCenterReport(List<CostCenterReport> costCenterReportLines, long costCenterID) {
		if (costCenterReportLines == null) {
			return new ArrayList<>();
		}
		return costCenterReportLines.stream().filter(l -> l.getCostCenter() != null && l.getCostCenter().getID() == costCenterID)
				.collect(Collectors.toList());
	}

	@SuppressWarnings("rawtypes")
	public double getTotalQuantityCostCenterReport(List costCenterReportLines) {
		double total = 0;
		if (costCenterReportLines != null) {
			for (Object line : costCenterReportLines) {
				total += ((CostCenterReport) line).getQuantity();
			}
		}
		return total;
	}

	@SuppressWarnings("rawtypes")
	public double getTotalAmountCostCenterReport(List costCenterReportLines) {
		double total = 0;
		if (costCenterReportLines != null) {
			for (Object line : costCenterReportLines) {
				total += ((CostCenterReport) line).getAmount();
			}
		}
		return total;
	}
}
