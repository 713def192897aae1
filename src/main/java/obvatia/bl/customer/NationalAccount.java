/*
 * Holds a national account's code and description on top of an ID, with no no-argument
 * constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class NationalAccount extends PersistentObject {

	private String code;
	private String description;

	public NationalAccount(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the ID, code and description at once; the single-argument constructor leaves both
	 * strings null.
	 */
	public NationalAccount(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}
}
