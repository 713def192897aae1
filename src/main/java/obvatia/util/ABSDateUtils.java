package obvatia.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.List;

/**
 * Date helpers. Weeks are ISO weeks (Monday first). An "ABS day of week" runs from 1 (Monday) to
 * 7 (Sunday); a "Java day of week" is a Calendar constant (1 Sunday to 7 Saturday).
 * Dates exchanged as long values: java.util dates, SQL dates and timestamps as epoch milliseconds;
 * LocalDate as yyyyMMdd and LocalDateTime as yyyyMMddHHmmss. A missing value becomes -999.
 */
public final class ABSDateUtils {

    /**
     * -999 marks a missing value in every long form here. fromLongToLocalDate and
     * fromLongToLocalDateTime read it back as null, and 0 as well.
     */
    private static final long NO_VALUE = -999;
    private static final Date ABS_MIN_DATE = Date.valueOf(LocalDate.of(1900, 1, 1));
    private static final Date ABS_MAX_DATE = Date.valueOf(LocalDate.of(9999, 12, 31));

    private ABSDateUtils() {
    }

    /**
     * SQL dates and timestamps give the day of their own fields. Any other java.util.Date is an
     * instant, so its day is taken in the server's default zone. Throws on null.
     */
    private static LocalDate toLocalDate(java.util.Date date) {
        if (date instanceof Date) {
            return ((Date) date).toLocalDate();
        }
        if (date instanceof Timestamp) {
            return ((Timestamp) date).toLocalDateTime().toLocalDate();
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Compares the calendar days of two dates, ignoring any time part: -1, 0 or 1. A missing date
     * (an open end, such as no inactive date) comes after every date.
     */
    public static int compareSQLDates(java.util.Date date1, java.util.Date date2) {
        if (date1 == null || date2 == null) {
            // Nulls sort last: null against null gives 0, a null date1 gives 1 and a null date2
            // gives -1.
            return date1 == date2 ? 0 : date1 == null ? 1 : -1;
        }
        return Integer.signum(toLocalDate(date1).compareTo(toLocalDate(date2)));
    }

    /**
     * Compares the times of day only: -1, 0 or 1.
     */
    public static int compareTimes(Time time1, Time time2) {
        // Both times must be non-null.
        return Integer.signum(time1.toLocalTime().compareTo(time2.toLocalTime()));
    }

    /**
     * Compares two timestamps, by their days only when ignoreTime is set: -1, 0 or 1.
     */
    public static int compareTimestamps(Timestamp timestamp1, Timestamp timestamp2, boolean ignoreTime) {
        if (ignoreTime) {
            return compareSQLDates(timestamp1, timestamp2);
        }
        // Timestamp.compareTo also compares the nanoseconds.
        return Integer.signum(timestamp1.compareTo(timestamp2));
    }

    /**
     * Input must be 1 to 7. For example, 3 (Wednesday) gives 3 % 7 + 1 = 4, which is
     * Calendar.WEDNESDAY, and 7 (Sunday) gives 1, which is Calendar.SUNDAY.
     */
    public static int fromABSToJavaDayOfWeek(int absDayOfWeek) {
        return absDayOfWeek % 7 + 1;
    }

    public static int fromJavaToABSDayOfWeek(int javaDayOfWeek) {
        // This is the inverse of fromABSToJavaDayOfWeek. Calendar.SUNDAY (1) gives (1 + 5) % 7 + 1
        // = 7, and Calendar.MONDAY (2) gives 1.
        return (javaDayOfWeek + 5) % 7 + 1;
    }

    public static int getABSDayOfWeek(java.util.Date date) {
        // DayOfWeek values already run from 1 (Monday) to 7 (Sunday), so no conversion is needed.
        return toLocalDate(date).getDayOfWeek().getValue();
    }

    public static DayOfWeek getDayOfTheWeek(int absDayOfWeek) {
        // Throws DateTimeException outside 1 to 7.
        return DayOfWeek.of(absDayOfWeek);
    }

    /**
     * The Java day of week that ends a week: Sunday.
     */
    public static int getLastDayOfWeek() {
        return Calendar.SUNDAY;
    }

    public static long fromDateToLong(java.util.Date date) {
        return date == null ? NO_VALUE : date.getTime();
    }

    public static long fromUtilDateToLong(java.util.Date date) {
        return fromDateToLong(date);
    }

    public static long fromTimestampToLong(Timestamp timestamp) {
        // Timestamp.getTime keeps whole milliseconds only, so nanoseconds below a millisecond are
        // lost.
        return fromDateToLong(timestamp);
    }

    public static Date fromLongToDate(long date) {
        return new Date(date);
    }

    public static Timestamp fromLongToTimestamp(long timestamp) {
        return new Timestamp(timestamp);
    }

    /**
     * The timestamp, taken as local time of the given zone (the server's zone when null), as UTC
     * epoch milliseconds; 0 when there is no timestamp.
     */
    public static long fromTimestampToUTCJavaScriptLong(Timestamp timestamp, String timezone) {
        if (timestamp == null) {
            return 0;
        }
        // ZoneId.SHORT_IDS lets three-letter ids such as "EST" resolve. An unknown id throws.
        ZoneId zone = timezone == null ? ZoneId.systemDefault() : ZoneId.of(timezone, ZoneId.SHORT_IDS);
        // The wall-clock fields are placed in the zone, so the timestamp's own instant in the
        // server's zone plays no part.
        return timestamp.toLocalDateTime().atZone(zone).toInstant().toEpochMilli();
    }

    /**
     * yyyyMMdd as a number, e.g. 20240305.
     */
    public static long fromLocalDateToLong(LocalDate date) {
        if (date == null) {
            return NO_VALUE;
        }
        // For 5 March 2024: 2024 * 10000 + 3 * 100 + 5 = 20240305. The arithmetic is in long, so
        // fromLocalDateTimeToLong can multiply by 1000000 without overflow.
        return date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
    }

    /**
     * Reads yyyyMMdd; null, 0 and -999 give null.
     */
    public static LocalDate fromLongToLocalDate(Long date) {
        if (date == null || date == 0 || date == NO_VALUE) {
            return null;
        }
        // 20240305 splits into 2024, 3 and 5. A month or day that cannot exist throws
        // DateTimeException.
        return LocalDate.of((int) (date / 10000), (int) (date / 100 % 100), (int) (date % 100));
    }

    /**
     * yyyyMMddHHmmss as a number, e.g. 20240305140709.
     */
    public static long fromLocalDateTimeToLong(LocalDateTime dateTime) {
        if (dateTime == null) {
            return NO_VALUE;
        }
        // 20240305 * 1000000 + 14 * 10000 + 7 * 100 + 9 = 20240305140709. Nanoseconds are dropped.
        return fromLocalDateToLong(dateTime.toLocalDate()) * 1000000L + dateTime.getHour() * 10000L
                + dateTime.getMinute() * 100L + dateTime.getSecond();
    }

    /**
     * Reads yyyyMMddHHmmss, or yyyyMMdd as the start of that day; null, 0 and -999 give null.
     */
    public static LocalDateTime fromLongToLocalDateTime(Long dateTime) {
        if (dateTime == null || dateTime == 0 || dateTime == NO_VALUE) {
            return null;
        }
        // Eight digits or fewer is a date alone. A full yyyyMMddHHmmss value is always larger.
        if (dateTime <= 99999999L) {
            return fromLongToLocalDate(dateTime).atStartOfDay();
        }
        // 20240305140709 % 1000000 = 140709, which is read as 14:07:09.
        long time = dateTime % 1000000L;
        return fromLongToLocalDate(dateTime / 1000000L).atTime((int) (time / 10000), (int) (time / 100 % 100),
                (int) (time % 100));
    }

    public static Date getABSMinDate() {
        // Each call returns a new copy, because SQL dates are mutable and the constant is shared.
        return new Date(ABS_MIN_DATE.getTime());
    }

    public static Date getABSMaxDate() {
        return new Date(ABS_MAX_DATE.getTime());
    }

    public static Timestamp getABSMaxTimestamp() {
        // The result is 31 December 9999 at midnight.
        return new Timestamp(ABS_MAX_DATE.getTime());
    }

    /**
     * Today without a time part.
     */
    public static Date getTruncSysdate() {
        // Uses today in the server's default zone.
        return Date.valueOf(LocalDate.now());
    }

    public static DateFormat getDefaultDateFormat() {
        // Each call makes a new format, since a SimpleDateFormat must not be shared across
        // threads.
        return new SimpleDateFormat("dd/MM/yyyy");
    }

    public static <T extends java.util.Date> T getMaxDate(T date1, T date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        // Only days are compared, so on the same day date1 is returned.
        return compareSQLDates(date1, date2) >= 0 ? date1 : date2;
    }

    /**
     * Month (1 to 12) of year (month counted from 0, as in Calendar) and day.
     */
    public static Date getDateFromYearMonthDay(int year, int month, int day) {
        // month counts from 0, so (2024, 2, 5) gives 5 March 2024.
        return Date.valueOf(LocalDate.of(year, month + 1, day));
    }

    /**
     * The day (ABS day of week) of the ISO week of the week-based year.
     */
    public static Date getDateFromYearWeekDay(int year, int week, int absDayOfWeek) {
        // 4 January always lies in ISO week 1, so the week is set within the intended week-based
        // year. A week number the year lacks throws.
        LocalDate date = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week)
                .with(DayOfWeek.of(absDayOfWeek));
        return Date.valueOf(date);
    }

    /**
     * The Sunday of the ISO week of the week-based year.
     */
    public static Date getLastWeekDate(int year, int week) {
        // 7 is Sunday in ABS numbering.
        return getDateFromYearWeekDay(year, week, 7);
    }

    public static Date getDatePlusDays(java.util.Date date, int days) {
        if (date == null) {
            return null;
        }
        // A null date gives null here, unlike getDatePlusWeeks.
        return Date.valueOf(toLocalDate(date).plusDays(days));
    }

    public static Date getDatePlusWeeks(java.util.Date date, int weeks) {
        return Date.valueOf(toLocalDate(date).plusWeeks(weeks));
    }

    /**
     * Adds working days, skipping Saturdays and Sundays.
     */
    public static LocalDate getDatePlusWorkingDays(LocalDate date, int workingDays) {
        // The start day never counts. Zero or a negative count returns the date unchanged, and a
        // Friday plus 1 gives the next Monday.
        LocalDate result = date;
        int added = 0;
        while (added < workingDays) {
            result = result.plusDays(1);
            if (result.getDayOfWeek() != DayOfWeek.SATURDAY && result.getDayOfWeek() != DayOfWeek.SUNDAY) {
                added++;
            }
        }
        return result;
    }

    public static Timestamp getDateTimePlusMillis(Timestamp timestamp, int millis) {
        return new Timestamp(timestamp.getTime() + millis);
    }

    public static Date getDateFirstDayOfWeek(java.util.Date date) {
        return Date.valueOf(toLocalDate(date).with(DayOfWeek.MONDAY));
    }

    public static Date getDateLastDayOfWeek(java.util.Date date) {
        // This is the Sunday of the same ISO week, so it can be later than the date.
        return Date.valueOf(toLocalDate(date).with(DayOfWeek.SUNDAY));
    }

    public static Date getDateFirstDayOfMonth(java.util.Date date) {
        return Date.valueOf(toLocalDate(date).withDayOfMonth(1));
    }

    public static Date getDateLastDayOfMonth(java.util.Date date) {
        return Date.valueOf(toLocalDate(date).with(TemporalAdjusters.lastDayOfMonth()));
    }

    /**
     * The given date when it falls on the Java day of week, else the last such day before it.
     */
    public static Date getPrevDayBeforeDate(java.util.Date date, int javaDayOfWeek) {
        // The Java day of week is converted because DayOfWeek follows the ABS numbering.
        DayOfWeek day = DayOfWeek.of(fromJavaToABSDayOfWeek(javaDayOfWeek));
        return Date.valueOf(toLocalDate(date).with(TemporalAdjusters.previousOrSame(day)));
    }

    /**
     * The given date when it falls on the Java day of week, else the first such day after it.
     */
    public static Date getNextDayAfterDate(java.util.Date date, int javaDayOfWeek) {
        DayOfWeek day = DayOfWeek.of(fromJavaToABSDayOfWeek(javaDayOfWeek));
        return Date.valueOf(toLocalDate(date).with(TemporalAdjusters.nextOrSame(day)));
    }

    /**
     * The last day before startDate whose ABS day of week is in the list; null when the list is
     * empty.
     */
    public static Date getPreviousBillingDateBasedOnBillingDayList(LocalDate startDate, List<Integer> billingDays) {
        // Looks back from the day before startDate through the 7 prior days, so each weekday is
        // seen once. startDate itself is never returned, and list entries outside 1 to 7 never
        // match.
        for (int i = 1; i <= 7; i++) {
            LocalDate date = startDate.minusDays(i);
            if (billingDays.contains(date.getDayOfWeek().getValue())) {
                return Date.valueOf(date);
            }
        }
        return null;
    }

    /**
     * Days from date1 to date2, negative when date2 is earlier.
     */
    public static int getDaysBetween(java.util.Date date1, java.util.Date date2) {
        // Counts calendar days, so times of day do not count.
        return (int) ChronoUnit.DAYS.between(toLocalDate(date1), toLocalDate(date2));
    }

    /**
     * Weeks covered by the period from startDate to endDate, both included; a started week counts.
     */
    public static int getNoWeeksInBetween(java.util.Date startDate, java.util.Date endDate) {
        long days = ChronoUnit.DAYS.between(toLocalDate(startDate), toLocalDate(endDate)) + 1;
        // Counts 7-day blocks from startDate, not calendar weeks. For example, 1 to 7 March is 7
        // days and gives 1, while 1 to 8 March is 8 days and gives 2.
        return (int) ((days + 6) / 7);
    }

    /**
     * Time from start to end as HH:mm:ss; empty when either is missing.
     */
    public static String getDuration(Timestamp start, Timestamp end) {
        if (start == null || end == null) {
            return "";
        }
        // Sub-second parts are dropped and hours are not wrapped, so 90000 seconds gives
        // "25:00:00".
        long seconds = Duration.between(start.toInstant(), end.toInstant()).getSeconds();
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int getWeekNumber(java.util.Date date) {
        return getWeekNumber(toLocalDate(date));
    }

    public static int getWeekNumber(LocalDate date) {
        // The result is 1 to 53. Early January can fall in week 52 or 53 of the previous year; see
        // getYearNumberOfWeek.
        return date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /**
     * The year the date's ISO week belongs to, e.g. 2020 for 1 January 2021.
     */
    public static int getYearNumberOfWeek(java.util.Date date) {
        return toLocalDate(date).get(IsoFields.WEEK_BASED_YEAR);
    }

    public static int getWeeksInYear(int year) {
        // 28 December always lies in the last ISO week of its year, so this gives 52 or 53.
        return LocalDate.of(year, 12, 28).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    /**
     * The year of the date, or the current year when there is no date.
     */
    public static int getYearNumber(java.util.Date date) {
        return date == null ? LocalDate.now().getYear() : toLocalDate(date).getYear();
    }

    /**
     * Month from 1 to 12.
     */
    public static int getMonthNumber(java.util.Date date) {
        return toLocalDate(date).getMonthValue();
    }

    /**
     * The month (1 to 12) the date's ISO week belongs to: that of the week's Thursday.
     */
    public static int getMonthNumberOfWeek(java.util.Date date) {
        // An ISO week belongs to the month of its Thursday. For example, Monday 30 September 2024
        // gives 10.
        return toLocalDate(date).with(DayOfWeek.THURSDAY).getMonthValue();
    }
}
