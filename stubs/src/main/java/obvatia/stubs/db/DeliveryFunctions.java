package obvatia.stubs.db;

import java.sql.Date;

/**
 * Stand-in for the Oracle database functions of the delivery SQL: GETABSDAYNUMBER as an H2 alias
 * (created in db/schema/delivery.sql).
 */
public final class DeliveryFunctions {

	private DeliveryFunctions() {
	}

	/**
	 * GETABSDAYNUMBER: the day of the week of the date whatever the session's language or territory,
	 * 1 Monday to 7 Sunday (as the DAY_ID of the days); null for null.
	 */
	public static Integer getAbsDayNumber(Date date) {
		return date == null ? null : date.toLocalDate().getDayOfWeek().getValue();
	}
}
