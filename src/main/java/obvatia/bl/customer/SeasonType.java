/*
 * Adds a code string to the fields of PersistentObjectDesc; its one constructor requires an id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class SeasonType extends PersistentObjectDesc {

	private String code;

	public SeasonType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
