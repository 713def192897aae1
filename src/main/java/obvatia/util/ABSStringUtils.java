package obvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * String helpers.
 */
public final class ABSStringUtils {

    /**
     * Matches exactly five digits after "ORA-".
     */
    private static final Pattern ORA_ERROR_CODE = Pattern.compile("ORA-\\d{5}");
    /**
     * Charsets by the value of the EXPORTCHARSET system setting; other values give the first.
     */
    private static final String[] SETTING_CHARSETS = { "windows-1252", "US-ASCII", "ISO-8859-1", "ISO-8859-15",
            "IBM437", "IBM850", "UTF-16", "UTF-8" };
    /**
     * A single instance is shared by all threads.
     */
    private static final Random RANDOM = new SecureRandom();

    private ABSStringUtils() {
    }

    /**
     * The locale of a language code such as "EN_US", "nl_BE" or "it"; the default locale when the
     * code is empty.
     */
    public static Locale getLocale(String languageCode) {
        if (isEmpty(languageCode)) {
            return Locale.getDefault();
        }
        // Splits on an underscore or a hyphen and ignores any third part. Case is normalised, so
        // "EN_US" gives en_US.
        String[] parts = languageCode.trim().split("[_-]");
        if (parts.length == 1) {
            return new Locale(parts[0].toLowerCase());
        }
        return new Locale(parts[0].toLowerCase(), parts[1].toUpperCase());
    }

    /**
     * True for null and for blank text.
     */
    public static boolean isEmpty(String s) {
        // trim removes characters up to the space, so whitespace-only text counts as empty.
        return s == null || s.trim().isEmpty();
    }

    /**
     * Pads on the right up to length; longer text is kept whole; null counts as empty.
     */
    public static String rightPad(String s, int length, char padChar) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < length) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    /**
     * Pads on the left up to length; longer text is kept whole; null counts as empty.
     */
    public static String LeftPad(String s, int length, char padChar) {
        String text = s == null ? "" : s;
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append(padChar);
        }
        return sb.append(text).toString();
    }

    public static void concatenateStringsToStringBuilder(StringBuilder sb, String[] strings) {
        for (String s : strings) {
            sb.append(s);
        }
    }

    public static String getPrintStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * The calling thread's stack, one frame a line, from frame index from (0 is the caller of this
     * method) up to but not including index to; -1 means to the end.
     */
    public static String getPrintStackTrace(int from, int to) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // index 0 is getStackTrace, index 1 this method
        int first = Math.min(stack.length, from + 2);
        // For example, from 0 and to 2 give the caller and its caller. Indexes are shifted by 2 to
        // skip the two frames above.
        int last = to < 0 ? stack.length : Math.min(stack.length, to + 2);
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < last; i++) {
            sb.append("\tat ").append(stack[i]).append('\n');
        }
        return sb.toString();
    }

    /**
     * The first Oracle error code ("ORA-nnnnn") in the message, or the message itself when it holds
     * none.
     */
    public static String extractORAErrorCode(String message) {
        if (message == null) {
            return null;
        }
        Matcher m = ORA_ERROR_CODE.matcher(message);
        // find locates the code anywhere in the message.
        return m.find() ? m.group() : message;
    }

    /**
     * yyyyMMddHHmmss, for file names.
     */
    public static String getTimestampToString(Timestamp timestamp) {
        // Each call makes a new format, using the default zone. A null timestamp throws.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(timestamp);
    }

    public static String getCurrentDateTimeToString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /**
     * yyyyMMdd, for file names.
     */
    public static String getCurrentDateToString() {
        return new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }

    public static String getCharsetForSystemSetting(int setting) {
        // The array position is what a stored setting value means, so entries may only be
        // appended.
        return setting >= 0 && setting < SETTING_CHARSETS.length ? SETTING_CHARSETS[setting] : SETTING_CHARSETS[0];
    }

    /**
     * The ids separated by commas, e.g. "1,2,3", for an SQL IN list or a log line.
     */
    public static String getStringForInClause(List<Long> ids) {
        // An empty list gives an empty string, and a null element becomes "null".
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public static String getRandomString(int length, ASCIIRandomizationRange range) {
        StringBuilder sb = new StringBuilder(length);
        // For '!' to '~' (33 to 126) there are 94 characters. nextInt(size) returns 0 to size - 1,
        // so the last character is included.
        int size = range.getLast() - range.getFirst() + 1;
        for (int i = 0; i < length; i++) {
            sb.append((char) (range.getFirst() + RANDOM.nextInt(size)));
        }
        return sb.toString();
    }
}
