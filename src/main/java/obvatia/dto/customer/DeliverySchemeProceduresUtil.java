package obvatia.dto.customer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;

/**
 * Week arithmetic of the delivery schemes. A scheme delivers every frequency weeks; the weeks are
 * counted from the reference week of the reference year (the database settings), shifted by the
 * scheme's offset week.
 */
public class DeliverySchemeProceduresUtil {

	private DeliverySchemeProceduresUtil() {
	}

	/**
	 * The ISO weeks of the year (ascending) in which a scheme with this frequency and offset
	 * delivers.
	 */
	public static ArrayList<Integer> getDeliveryWeeksForYear(int referenceWeek, int referenceYear, int year, int frequency,
			int offsetWeek) {
		ArrayList<Integer> weeks = new ArrayList<>();
		LocalDate referenceMonday = mondayOfWeek(referenceYear, referenceWeek);
		// 28 December always falls in the last ISO week of its year, so this is 52 or 53.
		int weeksInYear = LocalDate.of(year, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		for (int week = 1; week <= weeksInYear; week++) {
			// Both dates are Mondays, so the count is an exact number of weeks. It is negative for
			// years before the reference.
			long weeksFromReference = ChronoUnit.WEEKS.between(referenceMonday, mondayOfWeek(year, week));
			// floorMod keeps the remainder in 0..frequency-1 for negative distances and offsets. A
			// frequency of 0 or 1 means every week and avoids a division by zero. Example:
			// reference 2024 week 1, frequency 2, offset 1 gives 2024 weeks 2, 4, ..., 52. With a
			// frequency above 53 the list may be empty.
			if (frequency <= 1 || Math.floorMod(weeksFromReference - offsetWeek, frequency) == 0) {
				weeks.add(week);
			}
		}
		return weeks;
	}

	private static LocalDate mondayOfWeek(int year, int week) {
		// 4 January always lies in ISO week 1. The Monday found can fall in the previous calendar
		// year: week 1 of 2020 starts on 30 December 2019.
		return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
	}
}
