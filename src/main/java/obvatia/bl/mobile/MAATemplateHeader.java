/*
 * A persistent template header with a code, a description, an int type and a default flag; the
 * long constructor passes the id up to PersistentObject.
 */
package obvatia.bl.mobile;

import obvatia.bl.PersistentObject;

public class MAATemplateHeader extends PersistentObject {
	private String code;
	private String description;
	/**
	 * A bare int whose values are not checked or named here.
	 */
	private int type;
	private boolean defaultValue;

	public MAATemplateHeader() {
	}

	public MAATemplateHeader(long id) {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
}
