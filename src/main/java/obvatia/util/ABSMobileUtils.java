/*
 * Converts dates and timestamps between Java values and the numeric forms exchanged with mobile
 * apps, choosing one of two encodings per app code and version through useDateTimeAPI. In the
 * newer encoding, timestamps travel as yyyyMMddHHmmss digits in UTC and are shifted to or from the
 * database time zone, read from DatabaseSettingsCache each time. Otherwise the legacy ABSDateUtils
 * conversions are used. On the long side, 0 and -999 act as "no value" markers: decoders return
 * null for them, and the UTC encoders return -999 for null input.
 */
package obvatia.util;

import obvatia.bl.Main;
import obvatia.proxy.MobileAppCode;
import obvatia.server.DatabaseSettingsCache;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class ABSMobileUtils {

    private ABSMobileUtils(){}

    public static long fromDateToLongForMobile(Date date, MobileAppCode mobileAppCode, double mobileAppVersion){
        // Newer apps get the LocalDate-based encoding; older ones get the java.sql.Date-based
        // legacy form.
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? ABSDateUtils.fromLocalDateToLong(date.toLocalDate()) :
                ABSDateUtils.fromDateToLong(date);
    }

    public static long convertTimestampToZonedDateTimeUtcLong(Timestamp timestamp){
        // -999 is the same empty marker that fromLongUtcToZonedDateTime and
        // fromLongZonedDateTimeToTimestamp turn back into null.
        if (timestamp == null) return -999;
        // Element 1 of the settings list is the zone ID; ZoneId.SHORT_IDS lets short abbreviations
        // resolve as well as region IDs.
        ArrayList<String> localeAndTimezone = (ArrayList<String>) Main.getBean(DatabaseSettingsCache.class).getDatabaseSettingsLocaleAndTimezone();
        // The timestamp's wall time is read as database-zone time and moved to the same instant in
        // UTC; for example 14:30:00 in a zone at UTC+2 becomes 12:30:00, written as the date
        // digits followed by 123000.
        ZonedDateTime zdt =  timestamp.toLocalDateTime().
                atZone(ZoneId.of(localeAndTimezone.get(1), ZoneId.SHORT_IDS))
                .withZoneSameInstant(ZoneId.of("UTC"));
        // The formatted value has 14 digits, which fits in a long without overflow.
        return Long.parseLong(zdt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    public static long fromTimestampToLongForMobile(Timestamp timestamp, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? convertTimestampToZonedDateTimeUtcLong(timestamp) :
                ABSDateUtils.fromTimestampToLong(timestamp);
    }

    public static ZonedDateTime fromLongUtcToZonedDateTime(long zonedDateTimeLong){
        if (zonedDateTimeLong == 0 || zonedDateTimeLong == -999) return null;
        ArrayList<String> localeAndTimezone = (ArrayList<String>) Main.getBean(DatabaseSettingsCache.class).getDatabaseSettingsLocaleAndTimezone();
        // The value must have exactly 14 digits or parsing throws DateTimeParseException; the
        // result is the UTC instant expressed in the database zone.
        return  LocalDateTime.parse(String.valueOf(zonedDateTimeLong),DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                .atZone(ZoneId.of("UTC"))
                .withZoneSameInstant(ZoneId.of(localeAndTimezone.get(1), ZoneId.SHORT_IDS));

    }

    public static Timestamp fromLongZonedDateTimeToTimestamp(long zonedDateTimeLong){
        if (zonedDateTimeLong == 0 || zonedDateTimeLong == -999) return null;
        ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(zonedDateTimeLong);
        // Timestamp.valueOf keeps only the local fields, so the Timestamp holds database-zone
        // wall-clock time.
        if(zonedDateTime != null)
            return Timestamp.valueOf(zonedDateTime.toLocalDateTime());
        else
            return null;
    }

    public static Timestamp fromLongToTimestampForMobile(long timestampLong, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? fromLongZonedDateTimeToTimestamp(timestampLong) :
                ABSDateUtils.fromLongToTimestamp(timestampLong);
    }

    public static Date fromLongLocalDateToDateForMobile(long dateLong, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ?   Date.valueOf(ABSDateUtils.fromLongToLocalDate(dateLong)) :
                ABSDateUtils.fromLongToDate(dateLong);
    }

    public static Date fromLongLocalDateTimeToDateForMobile(long localDateTimeLong, MobileAppCode mobileAppCode, double mobileAppVersion){
        // Decoding through the shared method first turns 0, -999 and null results into an early
        // null before either branch runs.
        LocalDateTime localDateTime = fromLongToLocalDateTimeForMobile(localDateTimeLong, mobileAppCode, mobileAppVersion);
        if(localDateTime == null) return null;

        // On the legacy path, the decoded value serves only for the null check; the Date is
        // rebuilt from the raw long via ABSDateUtils.
        return useDateTimeAPI(mobileAppCode, mobileAppVersion)?
        Date.valueOf(localDateTime.toLocalDate()):
        new Date(ABSDateUtils.fromLongToTimestamp(localDateTimeLong).getTime());

    }

    public static long fromLocalDateTimeToUtcLong(LocalDateTime localDateTime){
        // Mirrors convertTimestampToZonedDateTimeUtcLong, but for a LocalDateTime, with the same
        // -999 result for null.
        if(localDateTime == null) return -999;
        ArrayList<String> localeAndTimezone = (ArrayList<String>) Main.getBean(DatabaseSettingsCache.class).getDatabaseSettingsLocaleAndTimezone();
        ZonedDateTime zdt = localDateTime
                .atZone(ZoneId.of(localeAndTimezone.get(1), ZoneId.SHORT_IDS))
                .withZoneSameInstant(ZoneId.of("UTC"));
        return Long.parseLong(zdt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
    }

    public static long fromLocalDateTimeToLongForMobile(LocalDateTime localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? fromLocalDateTimeToUtcLong(localDateTime) :
                ABSDateUtils.fromTimestampToLong(Timestamp.valueOf(localDateTime));

    }

    public static long fromLocalDateToLongForMobile(LocalDate localDate, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ? ABSDateUtils.fromLocalDateToLong(localDate) :
                ABSDateUtils.fromDateToLong(Date.valueOf(localDate));
    }

    public static Date fromLongToDateForMobile(long localDate, MobileAppCode mobileAppCode, double mobileAppVersion){
        return useDateTimeAPI(mobileAppCode, mobileAppVersion) ?  Date.valueOf(ABSDateUtils.fromLongToLocalDate(localDate)):
                ABSDateUtils.fromLongToDate(localDate);
    }

    public static LocalDateTime fromLongToLocalDateTimeForMobile(Long localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion){
        // The parameter is a boxed Long, so null is accepted here alongside the 0 and -999
        // markers.
        if (localDateTime ==  null || localDateTime == 0 || localDateTime == -999) return null;
        LocalDateTime dateTime =  null;

        if (useDateTimeAPI(mobileAppCode, mobileAppVersion)){
            // values longer than 8 digits carry a time part (yyyyMMddHHmmss), shorter ones are dates only
            if(String.valueOf(localDateTime).length() > 8) {
                // Fourteen-digit values are UTC and get shifted into the database zone;
                // eight-digit values below are plain dates taken at midnight with no zone shift.
                ZonedDateTime zonedDateTime = fromLongUtcToZonedDateTime(localDateTime);
                if(zonedDateTime != null)
                    dateTime = zonedDateTime.toLocalDateTime();
                }
            else{
                dateTime = ABSDateUtils.fromLongToLocalDate(localDateTime).atStartOfDay();
            }
        }

        // When the newer decoding produced nothing, control falls to the legacy decoding, which
        // uses the same digit-count split.
        if(useDateTimeAPI(mobileAppCode, mobileAppVersion) && dateTime != null) {
            return dateTime;
        } else {
            if(String.valueOf(localDateTime).length() > 8) {
                return ABSDateUtils.fromLongToTimestamp(localDateTime).toLocalDateTime();
            } else {
                return ABSDateUtils.fromLongToDate(localDateTime).toLocalDate().atStartOfDay();
            }
        }

    }

    public static LocalDateTime fromLongToLocalDateTimeNoTimeForMobile(long localDateTime, MobileAppCode mobileAppCode, double mobileAppVersion){
        LocalDateTime lDateTime = fromLongToLocalDateTimeForMobile(localDateTime, mobileAppCode, mobileAppVersion);
        // Keeps the date and resets the time to midnight; null stays null.
        return lDateTime != null? lDateTime.toLocalDate().atStartOfDay():null;
    }

    // minimum app versions that exchange dates in the java.time based format
    private static boolean useDateTimeAPI(MobileAppCode mobileAppCode, double mobileAppVersion){
        // Only the two listed app codes can use the newer format; for example RA at version 1013.9
        // stays legacy while 1014.0 switches. Every other code always gets false.
        switch (mobileAppCode){
            case RA: return mobileAppVersion >= 1014.0;
            case ECA: return mobileAppVersion >= 100.0;
            default:
                return false;
        }
    }

}
