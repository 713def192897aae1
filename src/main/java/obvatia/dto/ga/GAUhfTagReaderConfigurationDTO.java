/*
 * Holds one UHF tag filter as its ID and three prefix strings, with no logic of its own. The
 * no-argument constructor leaves the strings null and the ID 0 for the setters to fill. The other
 * constructor sets all four at once.
 */
package obvatia.dto.ga;

/**
 * A UHF tag filter the garment assistant's reader applies: tags starting with the scan prefix get
 * the replace prefix replaced by the replacement.
 */
public class GAUhfTagReaderConfigurationDTO {

	private long uhfTagFilterID;
	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;

	public GAUhfTagReaderConfigurationDTO() {
	}

	/**
	 * Argument order is ID, scan prefix, replace prefix, replacement. The last three are all
	 * String, so a swap is not caught at compile time.
	 */
	public GAUhfTagReaderConfigurationDTO(long uhfTagFilterID, String scanPrefixFilter, String replacePrefix, String replaceWith) {
		this.uhfTagFilterID = uhfTagFilterID;
		this.scanPrefixFilter = scanPrefixFilter;
		this.replacePrefix = replacePrefix;
		this.replaceWith = replaceWith;
	}

	public long getUhfTagFilterID() {
		return uhfTagFilterID;
	}

	public void setUhfTagFilterID(long uhfTagFilterID) {
		this.uhfTagFilterID = uhfTagFilterID;
	}

	public String getScanPrefixFilter() {
		return scanPrefixFilter;
	}

	public void setScanPrefixFilter(String scanPrefixFilter) {
		this.scanPrefixFilter = scanPrefixFilter;
	}

	public String getReplacePrefix() {
		return replacePrefix;
	}

	public void setReplacePrefix(String replacePrefix) {
		this.replacePrefix = replacePrefix;
	}

	public String getReplaceWith() {
		return replaceWith;
	}

	public void setReplaceWith(String replaceWith) {
		this.replaceWith = replaceWith;
	}
}
