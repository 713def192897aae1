/*
 * Persistent record holding one code string, keyed by the ID passed to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Country extends PersistentObject {

	private String code;

	public Country(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
