/*
 * A stored washing process that adds a code to the descriptions it inherits, built either with a
 * known ID or through the superclass no-argument constructor.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A washing process.
 */
public class WashingProcess extends PersistentObjectDesc {

	private String code;

	public WashingProcess() {
	}

	public WashingProcess(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
