/*
 * Holds a code and a description on the plain persistent base, with an id-only constructor;
 * ProductSize links to one.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SizeGroupingCode extends PersistentObject {

	private String code;
	private String description;

	public SizeGroupingCode(long id) {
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
}
