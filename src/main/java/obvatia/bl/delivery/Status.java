/*
 * Holds one status entry as plain strings: its type, its code, a legacy status code and two
 * descriptions, on top of what PersistentObjectDesc provides.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

public class Status extends PersistentObjectDesc {
	private String statusType;
	private String code;
	private String legacyStatusCode;
	/**
	 * factoryDescription and description are separate texts; neither falls back to the other when
	 * one is empty or null.
	 */
	private String factoryDescription;
	private String description;

	public Status() {
	}

	/**
	 * Builds the status for a known ID, which is handed to PersistentObjectDesc.
	 */
	public Status(long id) {
		super(id);
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacyStatusCode() {
		return legacyStatusCode;
	}

	public void setLegacyStatusCode(String legacyStatusCode) {
		this.legacyStatusCode = legacyStatusCode;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
