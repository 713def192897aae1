/*
 * Transfer object pairing a language code with its description; getGenericClass yields Language
 * from the direct type argument.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.Language;

/**
 * Language code and description.
 */
public class LanguageResource extends PersistentResource<Language> {

	private String code;
	private String description;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
