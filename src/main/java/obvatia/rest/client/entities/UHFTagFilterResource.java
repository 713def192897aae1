/*
 * Stores one UHF tag filter's settings: a scan prefix filter, a prefix to replace and its
 * replacement text, an int RSSI offset and a container-tag flag. The class only keeps these
 * values; no matching, replacing or offset arithmetic happens in it.
 */
package obvatia.rest.client.entities;

import obvatia.bl.uhf.UHFTagFilter;

public class UHFTagFilterResource extends PersistentResource<UHFTagFilter> {

	/**
	 * The three strings are null until set and are stored exactly as passed, with no trimming or
	 * empty-string check.
	 */
	private String scanPrefixFilter;
	private String replacePrefix;
	private String replaceWith;
	/**
	 * Any int is accepted, negative included, and it reads 0 when unset.
	 */
	private int rssiOffset;
	private boolean containerTag;
	
	public String getScanPrefixFilter() {
		return this.scanPrefixFilter;
	}
	
	public void setScanPrefixFilter(String pScanPrefixFilter) {
		this.scanPrefixFilter = pScanPrefixFilter;
	}
	
	public String getReplacePrefix() {
		return this.replacePrefix;
	}
	
	public void setReplacePrefix(String pReplacePrefix) {
		this.replacePrefix = pReplacePrefix;
	}
	
	public String getReplaceWith() {
		return this.replaceWith;
	}
	
	public void setReplaceWith(String pReplaceWith) {
		this.replaceWith = pReplaceWith;
	}
	
	public int getRssiOffset() {
		return this.rssiOffset;
	}
	
	public void setRssiOffset(int pRSSIOffset) {
		this.rssiOffset = pRSSIOffset;
	}
	
	public boolean isContainerTag() {
		return this.containerTag;
	}
	
	public void setContainerTag(boolean pContainerTag) {
		this.containerTag = pContainerTag;
	}

}
