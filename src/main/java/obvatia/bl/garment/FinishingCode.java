/*
 * Adds only a string code, with its getter and setter, to what PersistentObjectDesc provides.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * A finishing code of garments.
 */
public class FinishingCode extends PersistentObjectDesc {

	private String code;

	public FinishingCode() {
	}

	public FinishingCode(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
