package obvatia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendars with ISO weeks: Monday is the first day and the first week has at least four days.
 */
public final class ABSCalendar {

    private ABSCalendar() {
    }

    /**
     * A calendar set to now.
     */
    public static Calendar getInstance() {
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // With 4, a year starting on a Friday opens inside the previous year's last week.
        cal.setMinimalDaysInFirstWeek(4);
        return cal;
    }
}
