/*
 * Holds one code string, null until set, besides the id that its second constructor passes to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class WearerFunction extends PersistentObject {

	private String code;

	public WearerFunction() {
	}

	public WearerFunction(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
