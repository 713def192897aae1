package obvatia.bl.invgen.line;

import obvatia.bl.customer.GenericPrice;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Price helpers of the rent and replacement lines.
 */
@Service
public class InvoiceLineRentUtilityBean implements IABSInjectable {

	/**
	 * The price valid at the end of the week of the date (or, with onDate, on the date itself)
	 * from the prices by their start date (values a price or a GenericPrice); -999 when none
	 * started yet.
	 */
	public double getPriceAtWeekend(Date date, Map<?, ?> pricesPerStartDate, boolean onDate) {
		if (date == null || pricesPerStartDate == null) {
			return -999;
		}
		// Without onDate, the price valid on the last day of the date's week is used.
		java.util.Date validOn = onDate ? date : ABSDateUtils.getDateLastDayOfWeek(date);
		java.util.Date bestStart = null;
		Object bestPrice = null;
		for (Map.Entry<?, ?> entry : pricesPerStartDate.entrySet()) {
			java.util.Date start = (java.util.Date) entry.getKey();
			// The latest start on or before the day wins, and a start on that very day counts.
			// Keys that are null are ignored. Example: starts in weeks 3 and 10 and a date in week
			// 7 give the week 3 price.
			if (start != null && start.compareTo(validOn) <= 0 && (bestStart == null || start.compareTo(bestStart) > 0)) {
				bestStart = start;
				bestPrice = entry.getValue();
			}
		}
		if (bestPrice instanceof GenericPrice) {
			return ((GenericPrice) bestPrice).getPrice();
		}
		// A value that is neither a GenericPrice nor a Number gives -999, the same "no price" mark
		// as no start at all.
		return bestPrice instanceof Number ? ((Number) bestPrice).doubleValue() : -999;
	}
}
