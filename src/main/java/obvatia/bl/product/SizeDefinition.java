/*
 * Defines one size with its code, its measurements as text, a billing group and an optional link
 * to another definition. The description is not stored in a field here; it is handed to
 * addDescription of the described base.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class SizeDefinition extends PersistentObjectDesc {

	private String code;
	private String legacySizeCode;
	/**
	 * Width and length are strings, so they are not parsed or compared as numbers here.
	 */
	private String width;
	private String length;
	private boolean usedForEmblem;
	private boolean unfinishedLength;
	/**
	 * Points to another SizeDefinition and may be null; it is stored as given, and nothing here
	 * checks the flag above against it.
	 */
	private SizeDefinition unfinishedSizeDefinition;
	private SizeBillingGroup sizeBillingGroup;

	public SizeDefinition() {
		super();
	}

	public SizeDefinition(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public SizeDefinition getUnfinishedSizeDefinition() {
		return unfinishedSizeDefinition;
	}

	public void setUnfinishedSizeDefinition(SizeDefinition unfinishedSizeDefinition) {
		this.unfinishedSizeDefinition = unfinishedSizeDefinition;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	/**
	 * Sets the description text without a language (as read with a list's join).
	 */
	public void setDescription(String description) {
		// Each call builds a new DescriptionObject and passes it to addDescription, so whether a
		// second call replaces or adds is up to that base method.
		addDescription(new DescriptionObject('X', null, description));
	}
}
