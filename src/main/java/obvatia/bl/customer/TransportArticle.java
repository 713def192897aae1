/*
 * Adds a code, a descriptionUserLang string and a default flag to the fields of
 * PersistentObjectDesc.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class TransportArticle extends PersistentObjectDesc {

	private String code;
	private String descriptionUserLang;
	/**
	 * The field is named isDefault, so its accessors are isDefault() and setDefault(); nothing
	 * here ensures that only one article is marked default.
	 */
	private boolean isDefault;

	public TransportArticle() {
		super();
	}

	public TransportArticle(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescriptionUserLang() {
		return descriptionUserLang;
	}

	public void setDescriptionUserLang(String descriptionUserLang) {
		this.descriptionUserLang = descriptionUserLang;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
