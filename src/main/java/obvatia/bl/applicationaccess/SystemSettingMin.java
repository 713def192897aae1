package obvatia.bl.applicationaccess;

import obvatia.util.MessageQueueThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The cached form of a system setting: its value converted to the Java type its type letter names
 * (I Integer, L Long, F Float, D java.sql.Date, B Boolean, C Character, S String) and its
 * used-as-default flag.
 */
public class SystemSettingMin {
	protected Object value;
	protected boolean usedAsDefault;

	protected SystemSettingMin() {
	}

	/**
	 * A value that cannot be converted is written to the error log and kept as null, which the
	 * typed getters read as their default.
	 */
	public SystemSettingMin(MessageQueueThread errorLog, SystemSetting ss) {
		usedAsDefault = ss.isUseAsDefault();
		try {
			value = convert(ss.getTypeOfValue(), ss.getValue());
		} catch (NumberFormatException | ParseException | StringIndexOutOfBoundsException ex) {
			value = null;
			if (errorLog != null) {
				errorLog.add("System setting " + ss.getName() + " has a value that is not of type " + ss.getTypeOfValue() + ": " + ss.getValue());
			}
		}
	}

	private static Object convert(char typeOfValue, String text) throws ParseException {
		// A null text gives a null value without an error log entry.
		if (text == null) {
			return null;
		}
		switch (typeOfValue) {
			case 'I':
				return Integer.valueOf(text.trim());
			case 'L':
				return Long.valueOf(text.trim());
			case 'F':
				return Float.valueOf(text.trim());
			case 'D':
				// Day-month-year with dashes. A new formatter is made per call, since
				// SimpleDateFormat is not thread-safe. It is lenient by default, so an
				// out-of-range day rolls over instead of failing.
				return new java.sql.Date(new SimpleDateFormat("dd-MM-yyyy").parse(text.trim()).getTime());
			case 'B':
				// Only the exact text Y, after trimming, is true. y, yes and N are all false.
				return "Y".equals(text.trim());
			case 'C':
				// Not trimmed, so a leading space becomes the value. An empty text throws
				// StringIndexOutOfBoundsException, which the constructor logs.
				return text.charAt(0);
			default:
				// S and any unknown letter keep the text as it is.
				return text;
		}
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsedAsDefault() {
		return usedAsDefault;
	}
}
