package obvatia.bl.invgen.line;

import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.spring.IABSInjectable;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

/**
 * Spreads the underuse of a weekly invoiced contract line over the cost center report: per week
 * the minimum quantity not reached by the wash delivered (method 5), or the whole underuse in the
 * last week (method 2). The amounts are worked out afterwards from the price.
 */
@Service
public class InvoiceLineUnderuseWeeklyHelper implements IABSInjectable {

	private CostCenterReportProcess ccrp;
	private CostCenterInvoiceLineProcess ccil;

	/**
	 * @param underuseBalancePerYearWeek per week (year * 100 + week) the minimum quantity less the
	 *            wash delivered
	 */
	public void calculateUnderuseWeekly(double price, double discount, Map<Long, Long> underuseBalancePerYearWeek,
			Map<Long, Long> minQtysPerYearWeek, Map<Long, Long> delQtysPerYearWeek, long underuseTotalAmt, long lastYearWeek,
			CostCenter costCenter, List<CostCenterReport> costCenterReportLines, List<CostCenterInvoiceLine> costCenterInvoiceLines,
			int underUseMethod) {
		// Only quantities are written here; every amount is passed as 0.
		double total = 0;
		if (underUseMethod == 2) {
			if (underuseTotalAmt > 0) {
				// The key divided by 100 is the year and the key modulo 100 is the week.
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, (int) (lastYearWeek / 100), (int) (lastYearWeek % 100),
						underuseTotalAmt, 0);
				total = underuseTotalAmt;
			}
		} else {
			// The TreeMap writes the weeks in ascending order. Only weeks with a positive balance,
			// where the minimum was not reached, count.
			for (Map.Entry<Long, Long> week : new TreeMap<>(underuseBalancePerYearWeek).entrySet()) {
				if (week.getValue() > 0) {
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, (int) (week.getKey() / 100), (int) (week.getKey() % 100),
							week.getValue(), 0);
					total += week.getValue();
				}
			}
		}
		// No cost center invoice line is made when there is no underuse.
		if (total > 0) {
			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, costCenter, total, 0, 0, false);
		}
	}
}
