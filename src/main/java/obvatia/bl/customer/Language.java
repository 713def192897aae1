/*
 * Holds a language's code, description, legacy code and two flags, all set through accessors
 * without checks.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Language extends PersistentObject {
	private String code;
	private String description;
	/**
	 * The legacy code is a separate String, not derived from code.
	 */
	private String legacyLanguageCode;
	/**
	 * Both flags are primitives, false on a new language until set.
	 */
	private boolean translateDescription;
	private boolean useForSystemUser;

	public Language() {
	}

	public Language(long id) {
		super(id);
	}

	/**
	 * Sets only the ID and code; description and legacy code stay null and both flags stay false.
	 */
	public Language(long id, String code) {
		super(id);
		this.code = code;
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

	public String getLegacyLanguageCode() {
		return legacyLanguageCode;
	}

	public void setLegacyLanguageCode(String legacyLanguageCode) {
		this.legacyLanguageCode = legacyLanguageCode;
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}

	public boolean isUseForSystemUser() {
		return useForSystemUser;
	}

	public void setUseForSystemUser(boolean useForSystemUser) {
		this.useForSystemUser = useForSystemUser;
	}
}
