/*
 * Adds a code to what PersistentObjectDesc holds. It can be built empty or with an ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A color.
 */
public class Color extends PersistentObjectDesc {

	private String code;

	public Color() {
	}

	public Color(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
