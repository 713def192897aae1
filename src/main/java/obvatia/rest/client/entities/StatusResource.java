/*
 * Mutable bean typed to Status that holds a code, a status type and a description. Each setter
 * stores its value unchanged.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.Status;

/**
 * Status of a given status type (PN, BN, ...).
 */
public class StatusResource extends PersistentResource<Status> {

	private String code;
	/**
	 * Kept as free text, and nothing here limits it to known types.
	 */
	private String statusType;
	private String description;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatusType() {
		return this.statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
