package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.util.regex.PatternSyntaxException;

/**
 * Which unique IDs a business unit issues for a package type: length, range and format.
 */
public class UniqueIdConfiguration extends PersistentObject {

	/**
	 * Meaning of packageType, type and length is not checked here; new objects start at 0.
	 */
	private int packageType;
	private int type;
	private int length;
	private long minimumRange;
	private long maximumRange;
	private boolean primaryID;
	private String format;

	public UniqueIdConfiguration() {
		super();
	}

	public UniqueIdConfiguration(long id) {
		super(id);
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getMinimumRange() {
		return minimumRange;
	}

	public void setMinimumRange(long minimumRange) {
		this.minimumRange = minimumRange;
	}

	public long getMaximumRange() {
		return maximumRange;
	}

	public void setMaximumRange(long maximumRange) {
		this.maximumRange = maximumRange;
	}

	public boolean isPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(boolean primaryID) {
		this.primaryID = primaryID;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * True when the code has the given format. The format is a regular expression; an empty format
	 * accepts every code.
	 */
	public boolean doesMatchConfiguration(String format, String code) {
		// A null code never matches, even when the format is empty.
		if (code == null)
			return false;
		// A null format is treated the same as an empty one.
		if (format == null || format.isEmpty())
			return true;
		try {
			// String.matches must match the whole code, e.g. format "[0-9]{3}" accepts "123" but
			// not "1234".
			return code.matches(format);
		} catch (PatternSyntaxException e) {
			// A format that does not compile as a regular expression is compared as literal text
			// instead.
			return code.equals(format);
		}
	}
}
