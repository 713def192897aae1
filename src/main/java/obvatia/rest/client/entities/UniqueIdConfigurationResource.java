/*
 * Mutable bean typed to UniqueIdConfiguration that describes how unique IDs of one package type
 * are formed: a type, a length, a numeric range, a primary flag and a format text. Each setter
 * stores its value as given, and no field is derived from another.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;

/**
 * Format rule for unique IDs of a package type.
 */
public class UniqueIdConfigurationResource extends PersistentResource<UniqueIdConfiguration> {

	private int packageType;
	private int type;
	private int length;
	/**
	 * Both range bounds are long, so they can go beyond the int range used for length. They are
	 * set separately, and nothing here ties one bound to the other.
	 */
	private long minimumRange;
	private long maximumRange;
	private boolean primaryID;
	private String format;

	public int getPackageType() {
		return this.packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return this.length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getMinimumRange() {
		return this.minimumRange;
	}

	public void setMinimumRange(long minimumRange) {
		this.minimumRange = minimumRange;
	}

	public long getMaximumRange() {
		return this.maximumRange;
	}

	public void setMaximumRange(long maximumRange) {
		this.maximumRange = maximumRange;
	}

	public boolean isPrimaryID() {
		return this.primaryID;
	}

	public void setPrimaryID(boolean primaryID) {
		this.primaryID = primaryID;
	}

	public String getFormat() {
		return this.format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
