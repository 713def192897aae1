package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers.
 */
public final class ABSNumberUtils {

    /**
     * Doubles closer than this count as equal.
     */
    private static final double EPSILON = 1e-9;

    private ABSNumberUtils() {
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(2.345, 2) = 2.35.
     */
    public static double round(double value, int decimals) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.345 gives 2.35. Half up
        // rounds away from zero, so -2.345 gives -2.35.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The smallest whole number not below the value, e.g. roundUp(2.1) = 3.
     */
    public static long roundUp(double value) {
        // CEILING rounds toward positive infinity, so roundUp(-2.1) is -2.
        return BigDecimal.valueOf(value).setScale(0, RoundingMode.CEILING).longValue();
    }

    /**
     * -1, 0 or 1; values closer than 1e-9 are equal.
     */
    public static int compareDoubles(double value1, double value2) {
        // The tolerance is absolute, so for large values it means near-exact equality. NaN never
        // compares equal and gives 1.
        if (Math.abs(value1 - value2) < EPSILON) {
            return 0;
        }
        return value1 < value2 ? -1 : 1;
    }

    /**
     * The value as an int: a number, or a text holding one; otherwise the default.
     */
    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Fractions are cut off, so 12.7 gives 12. Values beyond the int range wrap.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // Text such as " 12.7 " gives 12 and "1e3" gives 1000. Any other text gives the
                // default.
                return new BigDecimal(value.toString().trim()).intValue();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * The value as a long: a number, or a text holding one; otherwise the default.
     */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // Follows the same rules as toInt, with the long range.
                return new BigDecimal(value.toString().trim()).longValue();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
