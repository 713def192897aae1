/*
 * A stored tag filter holding a scan prefix, a prefix and its replacement, an RSSI offset and a
 * container-tag flag. UHFConcentratorMgr returns every filter it reads to concentrators in a
 * TagFilterListDTO.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UHFTagFilter extends PersistentObject {
	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;
	/**
	 * A plain int, zero until set; no range is checked.
	 */
	private int RSSIOffset;
	/**
	 * False until set.
	 */
	private boolean containerTag;

	public UHFTagFilter() {
	}

	public UHFTagFilter(long id) {
		super(id);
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

	public int getRSSIOffset() {
		return RSSIOffset;
	}

	public void setRSSIOffset(int RSSIOffset) {
		this.RSSIOffset = RSSIOffset;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}
}
