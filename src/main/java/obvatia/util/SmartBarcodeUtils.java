package obvatia.util;

/**
 * A smart barcode is the numeric code a customer puts on a garment that has no ID code of its own
 * yet: the customer number (6 digits), the route number (3 digits) and the wearer inventory line
 * the garment belongs to (the digits after them).
 */
public final class SmartBarcodeUtils {

	private static final int CUSTOMER_NUMBER_LENGTH = 6;
	private static final int ROUTE_NUMBER_LENGTH = 3;

	private SmartBarcodeUtils() {
	}

	/**
	 * True for a code made of digits only, long enough to hold the three parts.
	 */
	public static boolean isSmartBarcode(String idCode) {
		return idCode != null && idCode.length() > CUSTOMER_NUMBER_LENGTH + ROUTE_NUMBER_LENGTH && idCode.chars().allMatch(Character::isDigit);
	}

	public static long getCustomerNumber(String idCode) {
		return Long.parseLong(idCode.substring(0, CUSTOMER_NUMBER_LENGTH));
	}

	public static String getRouteNumber(String idCode) {
		// A String, so the route number keeps its leading zeros.
		return idCode.substring(CUSTOMER_NUMBER_LENGTH, CUSTOMER_NUMBER_LENGTH + ROUTE_NUMBER_LENGTH);
	}

	public static long getWearerInventoryID(String idCode) {
		// Long.parseLong throws NumberFormatException when the remaining digits exceed the long
		// range.
		return Long.parseLong(idCode.substring(CUSTOMER_NUMBER_LENGTH + ROUTE_NUMBER_LENGTH));
	}
}
